/*
 * Radio button created selected, with a fixed label from a static initializer, that registers
 * itself and its button group with the controller and takes colours from it. Refreshing any one
 * delegates to the controller's refreshRadioButtons.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ThemedRadioButton extends JRadioButton implements Refreshable {

	private FtpAppletController config;
	
	private static final String label;
	
	static {char[] c="".toCharArray();for(int i=0,l=c.length;i<l;++i){c[i]^=(i%5==0?0x1a:(i%5==1?0x5c:(i%5==2?0x2c:(i%5==3?0x71:0x71))));}label=new String(c).intern();}
	
	public ThemedRadioButton(ItemListener il, FtpAppletController config, ButtonGroup group) {
		super(label, true);
		addItemListener(il);
		this.config = config;
		// The config field must be set before these calls, which use it.
		this.config.registerRadioButton(this);
		this.config.registerButtonGroup(group);

		setBackground(this.config.foregroundColor());
		setForeground(this.config.radioTextColor());
	}
	
	public void refresh() {
		config.refreshRadioButtons();
	}
	
}
