package com.elrorio.files.ui.overlay;

/**
 * Shows over a component that it is busy.
 */
public interface BusyOverlay {

    void show(OverlayPanel panel);

    void hide();

    boolean isShown();

    void setProgress(int percentDone);

    void setMessage(String text);

    void setBusy(boolean busy);

    void reset();
}
