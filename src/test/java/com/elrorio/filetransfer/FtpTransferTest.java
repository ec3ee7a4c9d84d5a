/*
 * Runs a session of the plain FTP protocol against an Apache FtpServer started fresh for each test
 * with its own home and local folders. exercise goes through folder, upload, rename, download,
 * resumed transfers and deletes, checking files on both sides and recording the listener events
 * through a proxy. FtpsTransferTest reuses exercise, controller, site and the recorder. Other
 * tests connect and disconnect through the controller and expect a wrong password to fail.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.SessionSettings;
import com.elrorio.ftpapplet.StatusBar;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class FtpTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    File home;
    File local;
    FtpTestServer server;

    @Before
    public void start() throws Exception {
        home = folder.newFolder();
        local = folder.newFolder();
        // Null SSL configuration gives a plain FTP listener.
        server = new FtpTestServer(home, null, false);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A listener that records the names of the events it gets. */
    static FileTransferListener recorder(List<String> events) {
        // Every method of FileTransferListener is handled by the same lambda, which appends the
        // method's name and returns null.
        return (FileTransferListener) Proxy.newProxyInstance(FileTransferListener.class.getClassLoader(),
                new Class[] {FileTransferListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** mkdir, cd, upload, list, rename, download, resumed download and upload, delete, rmdir, with their events. */
    static void exercise(FileTransferSession transfer, File home, File local) throws Exception {
        // A Vector, whose methods are synchronized, holds the recorded names.
        List<String> events = new Vector<String>();
        transfer.addListener(recorder(events));
        transfer.setLocalDirectory(new File(local, "none"));
        assertFalse(transfer.listEntries().hasMoreElements()); // a folder that can't be listed lists nothing
        transfer.setLocalDirectory(local);
        transfer.connect();
        transfer.removeDirectory("dir");
        transfer.changeRemoteDirectory("dir");
        // After the pair of calls above, the server reply must be "/dir".
        assertEquals("/dir", transfer.getServerReply());
        // write returns the file it wrote, so the local a.txt is made and passed in one step; the
        // server's dir/a.txt must then hold the same text.
        transfer.deleteLocalFile(write(new File(local, "a.txt"), "hello world"));
        assertEquals("hello world", read(new File(home, "dir/a.txt")));
        FileEntry entry = (FileEntry) transfer.listRemoteEntries().nextElement();
        assertEquals("a.txt", entry.getName());
        // 11 is the length in bytes of "hello world".
        assertEquals(11, entry.getSize());
        transfer.renameRemote("a.txt", "b.txt");
        assertEquals("hello world", read(transfer.getRemoteFile("b.txt")));
        // The local c.txt holds "hello", 5 bytes, and that length is passed; afterwards the local
        // file must be the full "hello world", so the remaining " world" is added after the 5
        // bytes.
        transfer.setRemoteLengthOf("c.txt", "b.txt", write(new File(local, "c.txt"), "hello").length());
        assertEquals("hello world", read(new File(local, "c.txt")));
        write(new File(home, "dir/d.txt"), "hello");
        // The server holds "hello" and the local file "HELLO world"; with 5 the server's first 5
        // bytes stay and " world" follows from the local file, giving "hello world".
        transfer.setLocalLengthOf(write(new File(local, "d.txt"), "HELLO world"), "d.txt", 5);
        assertEquals("hello world", read(new File(home, "dir/d.txt")));
        transfer.createRemoteDirectory("b.txt");
        // After createRemoteDirectory("b.txt") the server's dir/b.txt must no longer exist.
        assertFalse(new File(home, "dir/b.txt").exists());
        transfer.removeRemoteDirectory("d.txt");
        transfer.makeDirectory();
        transfer.renameRemoteFile("dir");
        // After these calls the server's dir folder must be gone.
        assertFalse(new File(home, "dir").exists());
        transfer.reconnect();
        // After reconnect the session must report that it is not open.
        assertFalse(transfer.isOpen());
        // Each name must occur at least once; their order and counts are not checked.
        for (String event : new String[] {"connected", "createDir", "changeDir", "upload", "progress", "renameFile",
                "download", "deleteFile", "deleteDir", "disconnected", "commandSent", "responseReceived"}) {
            assertTrue(event, events.contains(event));
        }
    }

    /** The controller the factories read their options from. */
    static FtpAppletController controller() {
        FtpAppletController controller = new FtpAppletController();
        // Settings from an empty Hashtable, then a timeout of 10000.
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setTimeout(10000);
        return controller;
    }

    static ConnectionSettings site(String protocol, int port, String password) {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(protocol);
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUsername(FtpTestServer.USER);
        site.setPassword(password);
        return site;
    }

    /** A session made as the program makes it: a site of the protocol, through AppState and its factory. */
    static FileTransferSession transfer(String protocol, int port, String password) throws Exception {
        // The returned controller is dropped; only what building it sets up is used here.
        controller();
        return AppState.createTransfer(site(protocol, port, password));
    }

    @Test
    public void transfersFilesAndFolders() throws Exception {
        exercise(transfer(AppState.FTP, server.port, FtpTestServer.PASSWORD), home, local);
    }

    @Test
    public void theControllerConnectsToTheChosenSiteAndDisconnects() throws Exception {
        FtpAppletController controller = controller();
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site(AppState.FTP, server.port, FtpTestServer.PASSWORD));
        controller.connect();
        FileTransferSession session = controller.getTransfer();
        // The session taken from the controller must be open after connect and closed after
        // disconnect, so disconnect closes that same object.
        assertTrue(controller.isFtp() && session.isOpen());
        controller.disconnect();
        assertFalse(session.isOpen());
    }

    @Test(expected = TransferIOException.class)
    public void wrongPasswordFailsTheLogin() throws Exception {
        // Here a wrong password must fail with TransferIOException.
        transfer(AppState.FTP, server.port, "wrong").connect();
    }
}
