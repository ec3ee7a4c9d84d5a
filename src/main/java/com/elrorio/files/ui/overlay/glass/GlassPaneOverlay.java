package com.elrorio.files.ui.overlay.glass;

import com.elrorio.files.Checks;
import com.elrorio.files.ui.overlay.BusyOverlay;
import com.elrorio.files.ui.overlay.OverlayPanel;
import com.elrorio.files.ui.components.OverlayFactory;

import java.awt.Component;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;

/**
 * An {@link BusyOverlay} used to show that a {@link Component} is busy.
 * The overlay is only activated when the {@link #show(OverlayPanel)} method
 * is invoked. Before the show method is called, the component will function normally.
 * <p/>
 * This overlay does not show the progress, a busy state, nor does it reset a message.
 */
public class GlassPaneOverlay implements BusyOverlay {
    private final Component host;
    private final Component savedGlassPane;
    private final OverlayFactory overlay;
    private volatile boolean shown;
    public static int counter;

    public GlassPaneOverlay(JRootPane host) {
        this((Component) host);
    }

    public GlassPaneOverlay(JFrame host) {
        this((Component) host);
    }

    public GlassPaneOverlay(JDialog host) {
        this((Component) host);
    }

    public GlassPaneOverlay(JWindow host) {
        this((Component) host);
    }

    public GlassPaneOverlay(JApplet host) {
        this((Component) host);
    }

    public GlassPaneOverlay(JInternalFrame host) {
        this((Component) host);
    }


    /**
     * Create a new {@link BusyOverlay} to overlay the given
     * {@link Component <code>host</code>}
     */
    public GlassPaneOverlay(final Component host) {
        int count = counter;
        Checks.checkNotNull(host);
        this.host = host;
        savedGlassPane = getGlassPane();
        overlay = OverlayFactory.create();
        if (Checks.flag) {
            count++;
            counter = count;
        }
    }

    public void show(OverlayPanel panel) {
        int count = counter;
        overlay.setBounds(savedGlassPane.getBounds());
        setGlassPane(overlay);
        overlay.activate();
        host.repaint();
        shown = true;
        if (count != 0) {
            Checks.flag = !Checks.flag;
        }
    }

    public void hide() {
        overlay.deactivate();
        setGlassPane(savedGlassPane);
        host.repaint();
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void setProgress(int percentDone) {

    }

    public void setMessage(String text) {

    }

    public void setBusy(boolean busy) {

    }

    public void reset() {

    }


    private Component getGlassPane() {
        return host instanceof JRootPane ? ((JRootPane) host).getGlassPane() : ((RootPaneContainer) host).getGlassPane();
    }

    private void setGlassPane(Component component) {
        if (host instanceof JRootPane) {
            ((JRootPane) host).setGlassPane(component);
        } else {
            ((RootPaneContainer) host).setGlassPane(component);
        }
    }

}
