package com.elrorio.inet.transfer;

import static org.junit.Assert.*;

import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.ConnectionSettings;
import com.elrorio.c.net.HostPort;
import com.elrorio.files.Duration;
import com.elrorio.inet.transfer.core.ChannelOptions;
import com.elrorio.inet.transfer.core.Checksums;
import com.elrorio.inet.transfer.core.Credentials;
import com.elrorio.inet.transfer.core.ErrorType;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.StandardProtocolServer;

public class TransferConnectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandardProtocolServer server;

    @Before
    public void start() throws Exception {
        server = new StandardProtocolServer(0, folder.getRoot(), "u", "p", null, false);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private TransferConnection connect(String password) throws Exception {
        TransferConnection c = ConnectionFactory.create(new ChannelOptions(null, null), 0, new Credentials("u", password),
                s -> new BlockingChannel<Packet>(s, Packet.CODEC), "", 4, Logger.getLogger("t"), Duration.ofMillis(5000),
                Duration.ofMillis(5000), true, new ConnectionSettings(new HostPort("127.0.0.1", server.getPort()), 5000));
        c.connect();
        return c;
    }

    @Test(timeout = 20000)
    public void engineJobs() throws Exception {
        TransferConnection c = connect("p");
        byte[] data = new byte[100000];
        new java.util.Random(1).nextBytes(data);
        c.makeDirectory("/d");
        c.upload(new ByteArrayInputStream(data, 0, 60000), "/d/f", 0, false, b -> {});
        c.upload(new ByteArrayInputStream(data, 60000, 40000), "/d/f", 60000, false, b -> {});
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "d/f").toPath()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.download("/d/f", 1000, out, false, b -> {});
        assertEquals(99000, out.size());
        assertEquals(100000, c.stat("d/f").size);
        assertEquals("f", c.list("/d").get(0).name);
        assertArrayEquals(Checksums.of(new ByteArrayInputStream(data)), c.checksum("/d/f"));
        assertEquals("f.1", c.uniqueName("/d", "f"));
        c.rename("/d/f", "/d/g");
        c.delete("/d", true);
        assertFalse(new File(folder.getRoot(), "d").exists());
        try {
            c.stat("/nothing");
            fail();
        } catch (ConnectionException e) {
            assertEquals(ErrorType.NOT_FOUND, e.reason);
        }
        c.disconnect();
        try {
            connect("wrong");
            fail();
        } catch (ConnectionException e) {
            assertEquals(ErrorType.AUTHENTICATION, e.reason);
        }
    }
}
