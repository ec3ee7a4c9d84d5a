package com.elrorio.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebDavFileTransferTest {

    private static WebDavServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        server = new WebDavServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static List<String> names(FileTransferSession session) throws TransferException {
        List<String> names = new ArrayList<>();
        for (Object entry : Collections.list(session.listRemoteEntries())) {
            names.add(((FileEntry) entry).getName() + (((FileEntry) entry).isDirectory() ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    // Runs the jobs of the remote pane against the server, through the session interface.
    static void runJobs(FileTransferSession dav, File local, File remote) throws Exception {
        Vector<Object> events = new Vector<>();
        dav.addListener((FileTransferListener) Proxy.newProxyInstance(WebDavFileTransferTest.class.getClassLoader(),
            new Class<?>[] {FileTransferListener.class}, (proxy, method, args) -> events.add(args[0])));
        Files.writeString(new File(remote, "hello.txt").toPath(), "hello world");
        new File(remote, "sub").mkdir();
        dav.setLocalDirectory(local);
        assertEquals(List.of("hello.txt", "sub/"), names(dav));

        dav.removeDirectory("made");
        dav.changeRemoteDirectory("made");
        assertEquals("/made/", dav.getServerReply());
        Files.writeString(new File(local, "up.txt").toPath(), "uploaded");
        dav.deleteLocalFile(new File(local, "up.txt"));
        assertEquals("uploaded", read(new File(remote, "made/up.txt")));
        assertEquals(List.of("up.txt"), names(dav));
        dav.makeDirectory();
        assertEquals("/", dav.getServerReply());

        dav.getRemoteFile("hello.txt");
        assertEquals("hello world", read(new File(local, "hello.txt")));
        Files.writeString(new File(local, "hello.txt").toPath(), "hello");
        dav.setRemoteLength("hello.txt", 5L);
        assertEquals("hello world", read(new File(local, "hello.txt")));
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferProgressEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferDownloadEvent));

        dav.renameRemote("hello.txt", "renamed.txt");
        dav.renameRemote("made", "moved");
        assertEquals(List.of("moved/", "renamed.txt", "sub/"), names(dav));
        dav.createRemoteDirectory("renamed.txt");
        dav.setRemoteFlag("moved", true);
        assertEquals(List.of("sub/"), names(dav));
        assertFalse(new File(remote, "moved").exists());
        dav.reconnect();
    }

    @Test(timeout = 30000)
    public void listsMakesUploadsDownloadsResumesRenamesAndDeletes() throws Exception {
        WebDavFileTransfer dav = new WebDavFileTransfer(server.url(), "u", "p");
        dav.connect();
        runJobs(dav, tmp.newFolder(), server.root);
    }

    @Test(timeout = 30000)
    public void wrongPasswordIsRefused() {
        try {
            new WebDavFileTransfer(server.url(), "u", "wrong").connect();
            fail();
        } catch (TransferException expected) {
        }
    }
}
