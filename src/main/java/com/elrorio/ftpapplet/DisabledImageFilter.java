package com.elrorio.ftpapplet;

import java.awt.image.RGBImageFilter;

class DisabledImageFilter extends RGBImageFilter {

	final ImageButton source;

	public DisabledImageFilter(ImageButton button) {
		source = button;
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		// Keep the colour, make the pixel half transparent
		return rgb & 0x00ffffff | 0x80000000;
	}
}
