/*
 * Runs file transfer sessions against two local StandardProtocolServer instances, one started with
 * false as its last flag and one with true. The servers share one TLS context from a test key
 * store and live for the whole class. Each test builds a session from a ConnectionSettings site
 * through AppState.createTransfer and drives it through its calls. It then checks the bytes that
 * land in each server's folder or in local folders. Wrong passwords and a port with no server must
 * end in the expected exceptions.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.ftpapplet.transfer.AppState;
import com.elrorio.inet.transfer.ConnectionException;
import com.elrorio.inet.transfer.core.ErrorType;
import com.elrorio.ssl.TestKeys;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.StandardProtocolServer;

public class FileTransferClientTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * One server per class, started in start and closed in stop; tests must leave their remote
     * folders in a known state because they share them.
     */
    private static StandardProtocolServer plain;
    private static StandardProtocolServer implicit;

    @BeforeClass
    public static void start() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key store is created in the class's temporary folder and opened with the same
        // password it was created with.
        keys.init(TestKeys.create(new File(folder.getRoot(), "keys.p12")), TestKeys.PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the JSSE defaults for
        // those two parts.
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 lets each server take a free port, read back by getPort; the servers share the
        // user "user" with password "pw", each with its own folder.
        plain = new StandardProtocolServer(0, folder.newFolder("plain"), "user", "pw", context, false);
        implicit = new StandardProtocolServer(0, folder.newFolder("implicit"), "user", "pw", context, true);
    }

    @AfterClass
    public static void stop() throws Exception {
        plain.close();
        implicit.close();
    }

    // A site of the standard protocol, made into a session as the program does it.
    private static FileTransferSession session(StandardProtocolServer server, SecurityMode mode, String password) throws Exception {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(AppState.STANDARD);
        site.setHost("127.0.0.1");
        site.setPort(server.getPort());
        site.setUsername("user");
        site.setPassword(password);
        site.setSecurityMode(mode.name());
        site.setMaxConnections(4);
        // The filter is on with size "5" and the patterns *.iso,*.img; the folder test relies on
        // this to keep big.iso from being uploaded.
        site.setFileFilterEnabled(true);
        site.setFileFilterSize("5");
        site.setFileFilterPatterns("*.iso,*.img");
        // A new controller is put into the static AppState.controller before every session, so no
        // state from an earlier session is used.
        AppState.controller = new FtpAppletController();
        return AppState.createTransfer(site);
    }

    @Test(timeout = 30000)
    public void jobsOverPlainChannels() throws Exception {
        jobs(plain, SecurityMode.NONE, "plain");
    }

    @Test(timeout = 30000)
    public void jobsOverTlsFromTheStartAndAfterStartTls() throws Exception {
        // The full set of jobs over the server started with true, using
        // SecurityMode.KILOBYTE_SUFFIX.
        jobs(implicit, SecurityMode.KILOBYTE_SUFFIX, "implicit");
        // A session with SecurityMode.MEGABYTE against the plain server; the two bytes from
        // uploadBytes must appear as plain/s.bin.
        FileTransferSession s = session(plain, SecurityMode.MEGABYTE, "pw");
        s.connect();
        s.uploadBytes(new byte[] {1, 2}, "s.bin");
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(folder.getRoot(), "plain/s.bin").toPath()));
        // reconnect is the last call of each session here, as in the other tests.
        s.reconnect();
    }

    @Test(timeout = 30000)
    public void aWrongPasswordOrNoServerEndsInTransferException() throws Exception {
        try {
            // A wrong password must fail connect with a TransferException whose cause is a
            // ConnectionException with reason AUTHENTICATION.
            session(plain, SecurityMode.NONE, "wrong").connect();
            fail();
        } catch (TransferException expected) {
            assertEquals(ErrorType.AUTHENTICATION, ((ConnectionException) expected.getCause()).reason);
        }
        // Binding to port 0 and closing at once leaves a port number on loopback where nothing
        // listens, so the connect below must fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        try {
            // Built directly instead of through AppState, to show that the failure comes from the
            // client itself.
            new FileTransferClient("127.0.0.1", closed.getLocalPort(), "user", "pw").connect();
            fail();
        } catch (TransferIOException expected) {
        }
    }

    @Test(timeout = 30000)
    public void foldersMoveWholeOnSeveralThreadsAndTheFilterKeepsAFileBack() throws Exception {
        // Nested folders, an empty folder and big.iso, which matches the filter; each file holds
        // its own name, so downloaded bytes can be matched against the name.
        File local = folder.newFolder();
        File tree = new File(local, "tree");
        new File(tree, "x/y").mkdirs();
        new File(tree, "empty").mkdirs();
        for (String name : new String[] {"a.txt", "x/b.txt", "x/y/c.txt", "x/y/d.txt", "big.iso"}) {
            Files.write(new File(tree, name).toPath(), name.getBytes());
        }
        FileTransferClient s = (FileTransferClient) session(plain, SecurityMode.NONE, "pw");
        s.setLocalDirectory(local);
        s.connect();
        // The same pair of calls as in jobs; afterwards the session works in remote "up", as the
        // path plain/up/tree checked below shows.
        s.removeDirectory("up");
        s.changeRemoteDirectory("up");
        // The whole tree must reach the server, including the deepest file and the empty folder.
        s.uploadFileWithRetry(tree, 1, false, "", 3);
        File served = new File(folder.getRoot(), "plain/up/tree");
        assertTrue(new File(served, "x/y/d.txt").isFile() && new File(served, "empty").isDirectory());
        // big.iso matches *.iso, so the filter must have kept it back.
        assertTrue(!new File(served, "big.iso").exists());

        File back = folder.newFolder();
        s.setLocalDirectory(back);
        // Downloads tree into back; only the four files that reached the server are compared,
        // since big.iso was never uploaded.
        s.setRemoteOptionWithRetry("tree", 1, true, 3);
        for (String name : new String[] {"a.txt", "x/b.txt", "x/y/c.txt", "x/y/d.txt"}) {
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(back, "tree/" + name).toPath()));
        }
        // a file that can't be written locally fails the download on several threads too
        File clash = folder.newFolder();
        // A folder is made at the path where tree/a.txt would be written locally, so writing that
        // file must fail.
        new File(clash, "tree/a.txt").mkdirs();
        s.setLocalDirectory(clash);
        try {
            // The same download with 0 as the second argument must also end in a
            // TransferException.
            s.setRemoteOptionWithRetry("tree", 0, false, 3);
            fail();
        } catch (TransferException expected) {
        }
        // deleting by pattern inside a folder takes the folder's entries, a folder with what it holds
        s.removeRemoteDirectory(".*");
        // After deleting by pattern nothing may be left in the server's up folder.
        assertEquals(0, new File(folder.getRoot(), "plain/up").list().length);
        s.reconnect();
    }

    /**
     * Runs the same sequence of jobs on one server with one security mode and checks the results
     * in that server's folder named by served.
     */
    private void jobs(StandardProtocolServer server, SecurityMode mode, String served) throws Exception {
        File local = folder.newFolder();
        // 300000 bytes from a Random with seed 7, so the data is the same on every run.
        byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        File a = new File(local, "a.bin");
        Files.write(a.toPath(), data);
        FileTransferSession s = session(server, mode, "pw");
        // Before setLocalDirectory and connect, listEntries must return no elements.
        assertFalse(s.listEntries().hasMoreElements());
        s.setLocalDirectory(local);
        s.connect();
        s.removeDirectory("d");
        s.changeRemoteDirectory("d");
        // After this call the server's d/a.bin must hold exactly the local bytes.
        s.deleteLocalFile(a);
        File remote = new File(new File(folder.getRoot(), served), "d/a.bin");
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        // listHiddenEntries must now show a.bin alone.
        assertEquals(Collections.singletonList("a.bin"), Collections.list(s.listHiddenEntries()));

        // The server copy is cut to its first 5000 bytes; after setLocalLength(a, 5000) it must
        // again equal all 300000 bytes, so the missing 295000 come after the first 5000.
        truncate(remote, 5000);
        s.setLocalLength(a, 5000);
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        // resolveRemoteFile returns a local file b.bin that must hold all of a.bin's bytes.
        File b = s.resolveRemoteFile("b.bin", "a.bin");
        assertArrayEquals(data, Files.readAllBytes(b.toPath()));
        // The local copy is cut to 1000 bytes; setRemoteLengthOf with 1000 must bring it back to
        // the full data.
        truncate(b, 1000);
        s.setRemoteLengthOf("b.bin", "a.bin", 1000);
        assertArrayEquals(data, Files.readAllBytes(b.toPath()));
        // verifyFile must report true for b.bin against a.bin once both are complete.
        assertTrue(s.verifyFile(b, "a.bin"));

        s.renameRemote("a.bin", "c.bin");
        assertEquals(Collections.singletonList("c.bin"), Collections.list(s.listHiddenEntries()));
        // After this call the listing must be empty, so c.bin is gone from the server.
        s.createRemoteDirectory("c.bin");
        assertEquals(0, Collections.list(s.listHiddenEntries()).size());
        s.makeDirectory();
        // After makeDirectory the server reply must be the empty string.
        assertEquals("", s.getServerReply());
        s.reconnect();
    }

    /**
     * setLength cuts the file in place to the given length, discarding the bytes after it.
     */
    private static void truncate(File file, long length) throws Exception {
        try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
            r.setLength(length);
        }
    }
}
