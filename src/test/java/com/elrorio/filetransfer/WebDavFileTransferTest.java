/*
 * Tests WebDavFileTransfer against one Tomcat WebDAV server, started before the class and stopped
 * after it. Each test works in its own folder under the server root, so the tests don't see each
 * other's files. runJobs drives a session through the FileTransferSession methods and checks every
 * result on the server's disk and in the local folder, while a proxy listener collects each event.
 * The other tests cover folders moved in parallel, failures that must reach the caller (some
 * caused by another client's LOCK), HTTPS with a given trust store, and a refused password.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.StatusBar;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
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

    /**
     * Sorted, so the assertions do not depend on the server's listing order; folders end in "/".
     */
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
        // A Vector, whose methods are synchronized, holds the first argument of every listener
        // call for the checks at the end.
        Vector<Object> events = new Vector<>();
        dav.addListener((FileTransferListener) Proxy.newProxyInstance(WebDavFileTransferTest.class.getClassLoader(),
            new Class<?>[] {FileTransferListener.class}, (proxy, method, args) -> events.add(args[0])));
        // Written directly into the server's folder, so the first listing shows exactly this file
        // and folder.
        Files.writeString(new File(remote, "hello.txt").toPath(), "hello world");
        new File(remote, "sub").mkdir();
        dav.setLocalDirectory(local);
        assertEquals(List.of("hello.txt", "sub/"), names(dav));

        // The next line enters "made", so this call creates it in the remote root.
        dav.removeDirectory("made");
        dav.changeRemoteDirectory("made");
        // The reply is the current remote path relative to the site's base URL.
        assertEquals("/made/", dav.getServerReply());
        Files.writeString(new File(local, "up.txt").toPath(), "uploaded");
        // The file then appears at made/up.txt on the server, so this call uploads the given local
        // file into the current remote folder.
        dav.deleteLocalFile(new File(local, "up.txt"));
        assertEquals("uploaded", read(new File(remote, "made/up.txt")));
        Files.writeString(new File(local, "up.txt").toPath(), "uploaded, resumed");
        // Offset 8 is the length of "uploaded" already on the server. Only the rest is sent, and
        // the result is the whole new text.
        dav.setLocalLengthOf(new File(local, "up.txt"), "up.txt", 8L);
        assertEquals("uploaded, resumed", read(new File(remote, "made/up.txt")));
        // up.txt is taken, so the stream is stored as "up.txt1" and that name is returned.
        assertEquals("up.txt1", dav.storeFromStream(new ByteArrayInputStream(new byte[1]), "up.txt"));
        assertEquals(List.of("up.txt", "up.txt1"), names(dav));
        // With true, the second call appends: the two two-byte writes give "abcd".
        dav.uploadBytesAppend("ab".getBytes(), "bytes.txt", true);
        dav.uploadBytesAppend("cd".getBytes(), "bytes.txt", true);
        assertEquals("abcd", read(new File(remote, "made/bytes.txt")));
        // Deletes bytes.txt, after which makeDirectory returns to the root "/".
        dav.createRemoteDirectory("bytes.txt");
        dav.makeDirectory();
        assertEquals("/", dav.getServerReply());

        // Compared in whole seconds, because HTTP dates carry no milliseconds.
        assertEquals(new File(remote, "hello.txt").lastModified() / 1000, dav.getRemoteDate("hello.txt").getTime() / 1000);
        dav.getRemoteFile("hello.txt");
        assertEquals("hello world", read(new File(local, "hello.txt")));
        // The local copy is cut to its first 5 bytes, so resuming at offset 5 must bring back "
        // world".
        Files.writeString(new File(local, "hello.txt").toPath(), "hello");
        dav.setRemoteLength("hello.txt", 5L);
        assertEquals("hello world", read(new File(local, "hello.txt")));
        // Across these transfers the listener must have seen both progress and download events.
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferProgressEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof FileTransferDownloadEvent));

        dav.renameRemote("hello.txt", "renamed.txt");
        // Folders can be renamed as well as files.
        dav.renameRemote("made", "moved");
        assertEquals(List.of("moved/", "renamed.txt", "sub/"), names(dav));
        dav.createRemoteDirectory("renamed.txt");
        // With true, the non-empty folder "moved" goes together with its contents, which is
        // checked on disk as well.
        dav.setRemoteFlag("moved", true);
        assertEquals(List.of("sub/"), names(dav));
        assertFalse(new File(remote, "moved").exists());
        dav.reconnect();
    }

    // A WebDAV site connected as the program does it: the controller, AppState and WebDavTransferFactory.
    @Test(timeout = 30000)
    public void listsMakesUploadsDownloadsResumesRenamesAndDeletes() throws Exception {
        // The site's base is /dav/jobs/, so the session's "/" is that folder.
        new File(server.root, "jobs").mkdir();
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.WEBDAV);
        site.setHost(server.url() + "jobs/");
        site.setUsername("u");
        site.setPassword("p");
        FtpAppletController controller = new FtpAppletController();
        controller.setRemoteStatusBar(new StatusBar(false, controller));
        controller.setConnectionSettings(site);
        AppState.controller = controller;
        // Connects through the controller as the program does; the session it makes must be a
        // WebDavFileTransfer.
        controller.connect();
        assertTrue(controller.getTransfer() instanceof WebDavFileTransfer);
        runJobs(controller.getTransfer(), tmp.newFolder(), new File(server.root, "jobs"));
    }

    @Test(timeout = 30000)
    public void movesWholeFoldersInParallel() throws Exception {
        // Each file holds its own path as text, so sizes and contents can be checked later:
        // lengths 10, 12, 14 and 14.
        for (String name : new String[] {"tree/1.txt", "tree/a/2.txt", "tree/a/b/3.txt", "tree/a/b/4.txt"}) {
            new File(server.root, "par/" + name).getParentFile().mkdirs();
            Files.writeString(new File(server.root, "par/" + name).toPath(), name);
        }
        WebDavFileTransfer dav = new WebDavFileTransfer(server.url() + "par/", "u", "p");
        dav.connect();
        File local = tmp.newFolder();
        dav.setLocalDirectory(local);
        // Downloads the remote folder "tree" whole into the local folder.
        dav.setRemoteOptionWithRetry("tree", 0, false, 2);
        assertEquals("tree/a/b/4.txt", read(new File(local, "tree/a/b/4.txt")));
        // Downloading a folder leaves the remote current folder at the root.
        assertEquals("/", dav.getServerReply());
        dav.removeDirectory("copy");
        dav.changeRemoteDirectory("copy");
        // Uploads the local tree into "copy", the folder this session just made and entered.
        dav.uploadFileWithRetry(new File(local, "tree"), 0, false, null, 2);
        for (String name : new String[] {"1.txt", "a/2.txt", "a/b/3.txt", "a/b/4.txt"}) {
            assertEquals("tree/" + name, read(new File(server.root, "par/copy/tree/" + name)));
        }
        // 10 + 12 + 14 + 14 = 50 bytes, the lengths of the four paths written as contents.
        assertEquals(50L, dav.getRemoteSize("tree"));
        // a file that can't be written fails the folder's move on several connections
        File clash = tmp.newFolder();
        // A local folder named 2.txt sits where that file would be written, so its download fails.
        new File(clash, "tree/a/2.txt").mkdirs();
        dav.setLocalDirectory(clash);
        try {
            dav.setRemoteOptionWithRetry("tree", 0, false, 2);
            fail();
        } catch (TransferException expected) {
        }
        // On the server, a folder named 2.txt blocks the upload of the file with that name.
        new File(server.root, "par/clash/tree/a/2.txt").mkdirs();
        // Entered by its full server path from /dav rather than by a relative name.
        dav.changeRemoteDirectory("/dav/par/clash/");
        try {
            dav.uploadFileWithRetry(new File(local, "tree"), 0, false, null, 2);
            fail();
        } catch (TransferException expected) {
        }
        dav.reconnect();
    }

    // a stream's upload ends on its close, which throws when the server refuses it; a failed rename after an
    // upload under a temporary name, and a folder upload that can't make its remote folder, throw theirs
    @Test(timeout = 30000)
    public void failedUploadsReachTheCaller() throws Exception {
        new File(server.root, "fail").mkdir();
        WebDavFileTransfer dav = new WebDavFileTransfer(server.url() + "fail/", "u", "p");
        dav.connect();
        OutputStream out = dav.openOutputStream("s.txt", 0L, false);
        out.write("stream".getBytes());
        out.close();
        assertEquals("stream", read(new File(server.root, "fail/s.txt")));
        // The parent folder "missing" doesn't exist, so the server refuses the upload and close
        // must throw.
        out = dav.openOutputStream("missing/s.txt", 0L, false);
        out.write("stream".getBytes());
        try {
            out.close();
            fail();
        } catch (IOException expected) {
        }

        File local = tmp.newFolder();
        Files.writeString(new File(local, "locked.txt").toPath(), "new");
        // The local file holds "new" and the remote one "old"; the remote file is locked below by
        // another client.
        Files.writeString(new File(server.root, "fail/locked.txt").toPath(), "old");
        lock(server.url() + "fail/locked.txt");
        try {
            dav.downloadTo(".part", new File(local, "locked.txt"));
            fail();
        } catch (TransferException expected) {
        }

        new File(server.root, "fail/held").mkdir();
        // With the folder locked, the upload can't make its subfolder "folder" inside it.
        lock(server.url() + "fail/held/");
        dav.changeRemoteDirectory("held");
        try {
            dav.uploadLocalFile(tmp.newFolder("folder"));
            fail();
        } catch (TransferException expected) {
        }
        dav.reconnect();
    }

    // another client's exclusive write lock on a remote file or folder
    private static void lock(String url) throws Exception {
        // An anonymous subclass gives an entity-enclosing method the name LOCK, so the lockinfo
        // XML can go out as its body.
        EntityEnclosingMethod lock = new EntityEnclosingMethod(url) {
            public String getName() {
                return "LOCK";
            }
        };
        lock.setRequestEntity(new StringRequestEntity("<?xml version=\"1.0\"?><lockinfo xmlns=\"DAV:\"><lockscope><exclusive/>"
            + "</lockscope><locktype><write/></locktype></lockinfo>", "text/xml", "UTF-8"));
        HttpClient client = new HttpClient();
        // Preemptive Basic auth sends u/p with the first request.
        client.getParams().setAuthenticationPreemptive(true);
        client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("u", "p"));
        // 200 means the server granted the exclusive write lock.
        assertEquals(200, client.executeMethod(lock));
    }

    @Test(timeout = 30000)
    public void connectsOverHttpsTrustingTheGivenStore() throws Exception {
        // httpsUrl writes a new key into this file and adds an https connector on a free port.
        File keyStore = new File(tmp.newFolder(), "dav.p12");
        String url = server.httpsUrl(keyStore);
        // Loaded with "secret", the same store password httpsUrl gives keytool.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(new FileInputStream(keyStore), "secret".toCharArray());
        WebDavFileTransfer dav = new WebDavFileTransfer(url, "u", "p");
        dav.setKeyStore(trust);
        dav.connect();
        // Made after connecting, so the listing below has to read the folder from the server.
        new File(server.root, "secure").mkdir();
        assertTrue(names(dav).contains("secure/"));
        dav.reconnect();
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
