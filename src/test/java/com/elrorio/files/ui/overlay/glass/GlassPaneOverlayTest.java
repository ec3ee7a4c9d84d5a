/*
 * Checks that GlassPaneOverlay puts its own visible glass pane over a window while shown and puts
 * back the original pane when hidden. The overlay is built once from a JFrame and once from its
 * JRootPane. Both run on the event dispatch thread against a frame that is disposed afterwards.
 */
package com.elrorio.files.ui.overlay.glass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.files.ui.overlay.OverlayPanel;
import java.awt.Component;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class GlassPaneOverlayTest {

    /**
     * show must install a different, visible glass pane and hide must restore the very same
     * component that was there before.
     */
    private static void showAndHide(GlassPaneOverlay overlay, JRootPane pane) {
        Component saved = pane.getGlassPane();
        overlay.show(new OverlayPanel() { });
        assertNotSame(saved, pane.getGlassPane());
        assertTrue(pane.getGlassPane().isVisible());
        assertTrue(overlay.isShown());
        overlay.hide();
        assertSame(saved, pane.getGlassPane());
        assertFalse(overlay.isShown());
    }

    @Test
    public void busyOverlayCoversAWindowAndARootPane() throws Exception {
        // Swing components are made and used on the event dispatch thread; invokeAndWait blocks
        // until the lambda ends and passes any assertion failure back to the test thread wrapped
        // in an exception.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                frame.setSize(200, 100);
                frame.setVisible(true);
                showAndHide(new GlassPaneOverlay(frame), frame.getRootPane());
                // An overlay built from the root pane must change the same glass pane as one built
                // from the frame.
                showAndHide(new GlassPaneOverlay(frame.getRootPane()), frame.getRootPane());
            } finally {
                // Disposing in finally frees the native window even when an assertion fails.
                frame.dispose();
            }
        });
    }
}
