/*
 * Covers both paths of ResourceFetcher.fetch. For an HTTP URL, a local HttpServer counts requests,
 * System.err is captured, fetch runs on its own thread, and the test waits for a new warning
 * dialog, closes it, then expects the licence message in the trace and no request at the server.
 * For a local path, the fetcher reports itself cached and gives back the file and its absolute
 * path as the source. The static fields are reset after each test.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.files.LicenseCheck;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceFetcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forget() {
        // Both fields are static, so they are cleared to keep one test's state from reaching the
        // next.
        ResourceFetcher.current = null;
        ResourceFetcher.application = null;
    }

    @Test(timeout = 20000)
    public void aUrlEndsInTheLicenceRefusalShownToTheUser() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        ResourceFetcher.application = new FtpAppletController();
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // Auto-flush sends each printed trace to the buffer at once.
        System.setErr(new PrintStream(trace, true));
        try {
            // Windows open before the fetch are left out, so only a dialog raised by the fetch is
            // taken.
            java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
            // fetch runs off the test thread and is joined only after its dialog is closed.
            Thread fetch = new Thread(() -> ResourceFetcher.fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/sites", null));
            fetch.start();
            JDialog dialog = null;
            while (dialog == null) {
                Thread.sleep(50);
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && !before.contains(window)) {
                        dialog = (JDialog) window;
                    }
                }
            }
            // The first child of the content pane is the option pane that carries the message
            // type.
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
            SwingUtilities.invokeAndWait(dialog::dispose);
            fetch.join();
        } finally {
            // Restored in finally so a failure does not leave System.err redirected.
            System.setErr(err);
            server.stop(0);
        }
        assertTrue(trace.toString().contains(new LicenseCheck().getMessage()));
        // Zero requests: the refusal comes before any connection to the URL.
        assertEquals(0, requests.get());
    }

    @Test
    public void aLocalPathOpensTheFile() throws Exception {
        File file = tmp.newFile("sites");
        ResourceFetcher fetched = ResourceFetcher.fetch(file.getPath(), null);
        assertTrue(fetched.isCached());
        assertEquals(file, fetched.getFile());
        assertEquals(file.getAbsolutePath(), fetched.getSource());
    }
}
