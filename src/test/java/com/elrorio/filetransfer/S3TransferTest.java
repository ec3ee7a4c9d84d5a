/*
 * Runs S3 transfer sessions against a LocalS3 server that each test starts and closes. Sessions
 * are built the way the program builds them, through AppState with a new FtpAppletController. One
 * test takes a single session through bucket creation, upload, listing, size, download, rename,
 * delete and moves of whole folders. It checks the remote listing and the local files, while a
 * dynamic-proxy listener records the byte count of the latest progress event. The other test
 * serves HTTPS with a key made by the JDK's keytool and checks that connecting with the wrong
 * secret fails with a 403 and leaves the session closed.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContexts;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.transfer.AppState;
import com.elrorio.inet.s3.LocalS3;

public class S3TransferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A session for an HTTP or HTTPS site, made by the factory the program picks for its protocol. */
    private static FileTransferSession session(LocalS3 s3, String secret, String protocol) throws Exception {
        // The controller is a static field of AppState, so it is replaced before createTransfer
        // runs and each session starts with a new one rather than one left by an earlier test.
        AppState.controller = new FtpAppletController();
        return AppState.createTransfer(s3.site(secret, protocol));
    }

    /**
     * Names end in "/" for folders, so the bucket reads "bucket/" and a file reads "a.bin". The
     * order is the enumeration's own.
     */
    private static List<String> names(FileTransferSession session) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object entry : Collections.list(session.listRemoteEntries())) {
            names.add(((FileEntry) entry).getName() + (((FileEntry) entry).isDirectory() ? "/" : ""));
        }
        return names;
    }

    /** Bucket, upload with progress, list, size, download byte for byte, rename, delete, folders both ways. */
    @Test(timeout = 60000)
    public void sessionJobs() throws Exception {
        try (LocalS3 s3 = new LocalS3()) {
            FileTransferSession session = session(s3, LocalS3.SECRET, AppState.HTTP);
            // A one-element array lets the lambda below write the latest count, since a captured
            // local variable must be effectively final.
            final long[] progress = new long[1];
            session.addListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FileTransferListener.class},
                    (proxy, method, args) -> {
                        // Calls with no arguments pass a null args array, so it is checked before
                        // args[0] is read. Only progress events are recorded.
                        if (args != null && args[0] instanceof FileTransferProgressEvent) {
                            progress[0] = ((FileTransferProgressEvent) args[0]).getBytes();
                        }
                        return null;
                    }));
            session.connect();
            // The listing that follows shows "bucket/" on the empty server, so this call makes the
            // bucket.
            session.removeDirectory("bucket");
            assertEquals(List.of("bucket/"), names(session));
            session.changeRemoteDirectory("bucket");
            byte[] data = new byte[200000];
            // The fixed seed 2 gives the same 200000 bytes on every run, so the later
            // byte-for-byte comparisons are repeatable.
            new Random(2).nextBytes(data);
            File local = tmp.newFile("a.bin");
            Files.write(local.toPath(), data);
            // Uploads the local file under the remote name "a.bin.part" from offset 0. Once the
            // call returns, progress must report all 200000 bytes.
            session.setLocalLengthOf(local, "a.bin.part", 0);
            assertEquals(200000, progress[0]);
            session.renameRemote("a.bin.part", "a.bin");
            assertEquals(List.of("a.bin"), names(session));
            // Here getRemoteTime yields the file's length, 200000 bytes, as uploaded.
            assertEquals(200000, session.getRemoteTime("a.bin"));
            // Takes a path from the root that includes the bucket, unlike the bucket-relative
            // names used above.
            assertNotNull(session.getRemoteDate("/bucket/a.bin"));
            // This path lies under the regular file a.bin, so it can't exist as a folder.
            session.setLocalDirectory(new File(local, "none"));
            assertFalse(session.listEntries().hasMoreElements()); // a folder that can't be listed lists nothing
            session.setLocalDirectory(tmp.newFolder("down"));
            // Progress is reset so the assertion below counts only this download.
            progress[0] = 0;
            // Downloads "a.bin" from offset 0 into "down", where the copy is compared byte for
            // byte.
            session.setRemoteLength("a.bin", 0);
            assertEquals(200000, progress[0]);
            assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "down/a.bin").toPath()));
            // The empty listing afterwards shows that this call deletes the file.
            session.createRemoteDirectory("a.bin");
            assertEquals(List.of(), names(session));

            File folder = tmp.newFolder("up", "sub");
            Files.write(new File(folder, "b.txt").toPath(), data);
            // Uploads the folder "up", the parent of sub, together with sub/b.txt into the bucket.
            session.uploadLocalFile(folder.getParentFile());
            assertEquals(List.of("up/"), names(session));
            session.changeRemoteDirectory("up");
            assertEquals(List.of("sub/"), names(session));
            // After this call "up" is downloaded from the bucket level into down2/up/sub, so the
            // session has moved back up out of "up".
            session.makeDirectory();
            session.setLocalDirectory(tmp.newFolder("down2"));
            session.removeRemoteFile("up");
            assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "down2/up/sub/b.txt").toPath()));
            // With true, the folder and everything under it go, which leaves the bucket empty.
            session.setRemoteFlag("up", true);
            assertEquals(List.of(), names(session));
        }
    }

    /** Over HTTPS, a wrong secret is refused at connect with the server's 403. */
    @Test(timeout = 60000)
    public void wrongSecretRefusedOverHttps() throws Exception {
        File keyStore = new File(tmp.getRoot(), "s3.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keystore", keyStore.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        // A nonzero exit means no key store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore trusted = KeyStore.getInstance(keyStore, "secret".toCharArray());
        try (LocalS3 s3 = new LocalS3(keyStore)) {
            S3Transfer session = (S3Transfer) session(s3, "wrong", AppState.HTTPS);
            // The HTTP client gets a socket factory that trusts the generated key. That way the
            // handshake succeeds, and the failure comes from the server refusing the secret rather
            // than from TLS.
            session.getSettings().configuration.getApacheHttpClientConfig().setSslSocketFactory(
                    new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(trusted, null).build()));
            try {
                session.connect();
                fail();
            } catch (TransferException e) {
                // The message is passed as the assertion text, so a failure shows which error
                // actually came back.
                assertTrue(e.getMessage(), e.getMessage().contains("403"));
                // A refused connect must not leave the session marked open.
                assertFalse(session.isOpen());
            }
        }
    }
}
