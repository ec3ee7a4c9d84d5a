package com.elrorio.inet.sftp.v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import java.nio.file.Files;
import org.junit.Test;

public class SftpClient3Test {

    @Test(timeout = 30000)
    public void requestsChangeTheServerFolderAndAMissingPathFailsWithItsStatus() throws Exception {
        try (SftpTestServer server = new SftpTestServer(3)) {
            SftpClient3 client = new SftpClient3(server.openChannel(), new SftpConfiguration());
            assertEquals("/", client.realpath("."));
            client.mkdir("/d", client.createAttributes());
            byte[] handle = client.open("/d/f", OpenMode.WRITE, OpenFlags.CREATE_TRUNCATE, client.createAttributes());
            client.write(handle, 0, "hello".getBytes());
            client.write(handle, 5, " world".getBytes());
            client.close(handle);
            assertEquals(11, client.stat("/d/f").getSize());
            assertTrue(client.stat("/d").isDirectory());

            handle = client.open("/d/f", OpenMode.READ, OpenFlags.NONE, client.createAttributes());
            assertArrayEquals("world".getBytes(), client.read(handle, 6, 100));
            assertNull(client.read(handle, 11, 100));
            client.close(handle);

            handle = client.opendir("/d");
            SftpName[] names = client.readdir(handle);
            assertNull(client.readdir(handle));
            client.close(handle);
            boolean listed = false;
            for (SftpName name : names) {
                listed |= name.getFileName(client.getCharset()).equals("f") && name.getAttrs().getSize() == 11;
            }
            assertTrue(listed);

            client.rename("/d/f", "/d/g");
            assertEquals("hello world", new String(Files.readAllBytes(server.root.resolve("d/g"))));
            client.remove("/d/g");
            client.rmdir("/d");
            assertFalse(Files.exists(server.root.resolve("d")));

            try {
                client.remove("/missing");
                fail();
            } catch (RequestException e) {
                assertEquals(2, ((SshFxpStatus) e.getResponse()).getCode());
            }
        }
    }
}
