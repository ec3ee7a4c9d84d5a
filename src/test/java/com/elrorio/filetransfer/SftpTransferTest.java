/*
 * Drives SftpTransfer against an in-process SftpTestServer on a free port. Each result is checked
 * through the session and also directly in the server's root folder on disk. A helper builds the
 * session from SshParameters for user "u" and connects it at once, so a wrong password surfaces as
 * a TransferIOException wrapping the SFTP authentication error. One test covers folders, listings,
 * sizes, file counts, dates, renames and deletes. The other covers whole-file and whole-folder
 * transfers, a download stopped by a listener and resumed from its partial length, and line-ending
 * conversion on upload.
 */
package com.elrorio.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.sftp.SftpAuthenticationException;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.ssh.util.SshParameters;
import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import org.junit.Test;

/**
 * SftpTransfer over the project's SSH and SFTP code against MINA SSHD. The session's method names are those of
 * FileTransferSession; the comments name the Sftp operation each one runs.
 */
public class SftpTransferTest {

    /**
     * Returns only an open session; a failed login throws from connect before anything is
     * returned.
     */
    private static SftpTransfer connect(SftpTestServer server, String password) throws Exception {
        SftpTransfer transfer = new SftpTransfer(new SshParameters("127.0.0.1", server.getPort(), "u", password),
                SftpTestServer.configuration());
        transfer.connect();
        return transfer;
    }

    private static List<String> names(Enumeration entries) {
        List<String> names = new ArrayList<>();
        while (entries.hasMoreElements()) {
            FileEntry entry = (FileEntry) entries.nextElement();
            names.add(entry.getName() + (entry.isDirectory() ? "/" : ""));
        }
        return names;
    }

    @Test(timeout = 60000)
    public void foldersListingsAndFileFacts() throws Exception {
        // Port 0 lets the server take any free port, which connect reads back through getPort.
        try (SftpTestServer server = new SftpTestServer(0)) {
            try {
                // The wrong password is tried first on the same server, and a correct login must
                // still work afterwards.
                connect(server, "wrong");
                fail();
            } catch (TransferIOException e) {
                assertTrue(e.getCause() instanceof SftpAuthenticationException);
            }
            SftpTransfer transfer = connect(server, "p");
            assertTrue(transfer.isOpen());
            transfer.deleteRemoteFile("a/b/c");                      // makeDirRecursive
            transfer.removeDirectory("a/d");                         // makeDir
            transfer.changeRemoteDirectory("a");                     // setDir
            // Here the reply is the current remote folder as an absolute path.
            assertEquals("/a", transfer.getServerReply());           // getDir
            // Names are relative to /a. Because b/c was made above, g lands in a/b/c.
            transfer.uploadBytes(new byte[1000], "b/f");
            transfer.uploadBytes(new byte[500], "b/c/g");
            // Sorted, so the check does not depend on the order the server lists in.
            assertEquals("[b/, d/]", names(transfer.listRemoteEntries()).stream().sorted().toList().toString());
            assertEquals(1000, transfer.getRemoteTime("b/f"));       // getFilesize
            // 1000 + 500 = 1500: f directly in b plus g one level down in b/c.
            assertEquals(1500, transfer.getRemoteSize("b"));         // getRecursiveDirectorySize
            // Two files under b, one at each level.
            assertEquals(2, transfer.getRemoteStatus("b"));          // getRecursiveDirectoryFileCount
            // 1500000000000 ms is a whole number of seconds, so it survives SFTP's
            // second-resolution times unchanged.
            transfer.setRemoteDate("b/f", new Date(1500000000000L));
            assertEquals(1500000000000L, transfer.getRemoteDate("b/f").getTime());

            transfer.renameRemote("b/f", "b/h");
            assertTrue(Files.exists(server.root.resolve("a/b/h")));
            transfer.createRemoteDirectory("b/h");                   // deleteFile
            transfer.renameRemoteFile("d");                          // deleteDir
            transfer.setRemoteFlag("b", true);                       // deleteDir, recursive
            transfer.makeDirectory();                                // setDirUp
            assertEquals("/", transfer.getServerReply());
            // Both folders are gone from disk, including b with its nested c and g.
            assertFalse(Files.exists(server.root.resolve("a/b")) || Files.exists(server.root.resolve("a/d")));
            transfer.reconnect();                                    // disconnect
            assertFalse(transfer.isOpen());
        }
    }

    @Test(timeout = 60000)
    public void filesAndFoldersMoveWhole() throws Exception {
        try (SftpTestServer server = new SftpTestServer(0)) {
            SftpTransfer transfer = connect(server, "p");
            File local = Files.createTempDirectory("local").toFile();
            transfer.setLocalDirectory(local);
            // Seed 7 fixes the 100000 bytes, so every comparison below checks the same contents.
            byte[] data = new byte[100000];
            new Random(7).nextBytes(data);
            File file = new File(local, "big");
            Files.write(file.toPath(), data);

            transfer.uploadFileAs(file, "copy");
            assertArrayEquals(data, Files.readAllBytes(server.root.resolve("copy")));
            // getRemoteFile returns the local file it downloaded into, which is read back here.
            assertArrayEquals(data, Files.readAllBytes(transfer.getRemoteFile("copy").toPath()));  // download

            // With 8192-byte blocks, the 100000-byte download takes many steps, so the listener
            // below can stop it part way.
            transfer.setDownloadBlockSize(8192);
            FileTransferListener stopper = (FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {FileTransferListener.class}, (proxy, method, args) -> {
                        // Equality is by identity, so removeListener below can find this very
                        // proxy.
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        // Once progress passes half the file (more than 50000 bytes), reset stops
                        // the running download.
                        if (args[0] instanceof FileTransferProgressEvent
                                && ((FileTransferProgressEvent) args[0]).getBytes() > data.length / 2) {
                            transfer.reset();                        // abortDownloadThreads
                        }
                        return null;
                    });
            transfer.addListener(stopper);
            try {
                transfer.getRemoteFile("copy");
                fail();
            } catch (TransferException e) {
                assertTrue(e.getCause() instanceof InterruptedIOException);
            }
            transfer.removeListener(stopper);
            // The partial local "copy" must hold some but not all of the 100000 bytes. That length
            // becomes the resume offset.
            long part = new File(local, "copy").length();
            assertTrue(part > 0 && part < data.length);
            // Resumes at the partial length and appends the rest, so the whole file matches the
            // data.
            transfer.setRemoteLength("copy", part);                  // resumeDownload
            assertArrayEquals(data, Files.readAllBytes(new File(local, "copy").toPath()));

            transfer.upload2();                                      // setAscii
            // In ASCII mode with "\n" as terminator, both CRLF and a lone CR become LF:
            // "a\r\nb\rc\n" is stored as "a\nb\nc\n".
            transfer.setLineTerminator("\n");
            transfer.uploadBytes("a\r\nb\rc\n".getBytes(), "text");
            assertEquals("a\nb\nc\n", new String(Files.readAllBytes(server.root.resolve("text"))));
            // Back to binary, so the folder transfer below copies bytes unchanged.
            transfer.download2();                                    // setBinary

            File tree = new File(local, "tree");
            new File(tree, "sub").mkdirs();
            Files.write(new File(tree, "sub/leaf").toPath(), data);
            // The empty target is the current remote folder, so the tree lands at tree/sub/leaf
            // under the server root.
            transfer.uploadFileTo(tree, "");                         // uploadDir
            assertArrayEquals(data, Files.readAllBytes(server.root.resolve("tree/sub/leaf")));
            // A new local folder keeps the downloaded tree apart from the one it was uploaded
            // from.
            transfer.setLocalDirectory(Files.createTempDirectory("back").toFile());
            transfer.removeRemoteFile("tree");                       // downloadDir
            assertArrayEquals(data, Files.readAllBytes(new File(transfer.getLocalDirectory(), "tree/sub/leaf").toPath()));
        }
    }
}
