package com.elrorio.files.ui.overlay;

/**
 * Marks the work that a BusyOverlay is shown for.
 */
public interface OverlayPanel {
}
