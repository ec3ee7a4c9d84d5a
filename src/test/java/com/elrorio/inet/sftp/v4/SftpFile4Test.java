package com.elrorio.inet.sftp.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.SftpFile3;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.Test;

public class SftpFile4Test {

    @Test(timeout = 30000)
    public void theFileModelReadsWhatTheServerHoldsAndSftpSpeaksTheServersVersion() throws Exception {
        for (int version = 3; version <= 4; version++) {
            try (SftpTestServer server = new SftpTestServer(version)) {
                Path file = Files.write(server.root.resolve("f"), new byte[1234]);
                Files.setLastModifiedTime(file, FileTime.fromMillis(1500000000000L));
                Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--r--r--"));
                Files.createSymbolicLink(server.root.resolve("l"), Paths.get("f"));
                SftpClient3 client = version == 4 ? new SftpClient4(server.openChannel(), new SftpConfiguration())
                        : new SftpClient3(server.openChannel(), new SftpConfiguration());
                assertEquals(version, client.getServerVersion());

                RemoteFile remote = client.getFile("/f");
                assertEquals(version == 4, remote instanceof SftpFile4);
                assertTrue(remote.exists());
                assertFalse(remote.isDirectory());
                assertEquals(1234, remote.length());
                assertEquals(1500000000000L, remote.lastModified());
                assertTrue(remote.getPermissions().getUserPermissions().canRead());
                assertFalse(remote.getPermissions().getUserPermissions().canWrite());
                assertTrue(client.getFile("/").isDirectory());
                assertFalse(client.getFile("/missing").exists());
                assertEquals("f", ((SftpFile3) client.getFile("/l")).getLinkTarget().getPath());

                // Sftp asks for version 4: version 3 names carry an ls -l line, version 4 names don't
                assertEquals(version == 3, server.connect().getDirListingAsString().contains("r--r--r--"));
            }
        }
    }
}
