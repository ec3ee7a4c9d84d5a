/*
 * Tests the packet channels over a real loopback socket pair built fresh for each test. One test
 * sends a packet each way between two BlockingChannels and compares every field. The other runs a
 * ThreadedChannel on the accepted socket and uses a listener to record events in a queue. The
 * queue shows the delivered packet and then a read timeout.
 */
package com.elrorio.c.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elrorio.c.net.socket.SocketConnection;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChannelTest {
    private ServerSocket server;
    private Socket client;
    private Socket accepted;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system pick a free port, a backlog of 1 is enough for the single client,
        // and loopback keeps the socket off the network.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // The client's connect has already completed through the backlog, so accept returns at
        // once on the same thread.
        accepted = server.accept();
        client.setSoTimeout(5000);
        // The accepted side gets a 300 ms read timeout, much shorter than the client's 5 s, so the
        // threaded channel on it times out soon after its one packet.
        accepted.setSoTimeout(300);
    }

    @After
    public void close() throws Exception {
        // shutdownNow interrupts any thread still running in the pool before the sockets are
        // closed.
        executor.shutdownNow();
        client.close();
        accepted.close();
        server.close();
    }

    @Test(timeout = 10000)
    public void blockingChannelsExchangePackets() throws Exception {
        BlockingChannel<Packet> a = new BlockingChannel<Packet>(new SocketConnection(client), Packet.CODEC);
        BlockingChannel<Packet> b = new BlockingChannel<Packet>(new SocketConnection(accepted), Packet.CODEC);
        // A STAT packet that fills every part, with one text, one long value and three data bytes,
        // so each part is checked after decoding.
        a.send(new Packet(Packet.STAT, new String[] {"a/b"}, new long[] {7L}, new byte[] {1, 2, 3}));
        Packet received = b.receive();
        assertEquals(Packet.STAT, received.type);
        assertArrayEquals(new String[] {"a/b"}, received.texts);
        assertArrayEquals(new long[] {7L}, received.values);
        assertArrayEquals(new byte[] {1, 2, 3}, received.data);
        // The reply goes the other way, so both channels are checked for sending and for
        // receiving.
        b.send(new Packet(Packet.OK));
        assertEquals(Packet.OK, a.receive().type);
    }

    @Test(timeout = 10000)
    public void threadedChannelDeliversAndReportsReadTimeout() throws Exception {
        BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        // Built on the accepted socket, so its reads carry the 300 ms timeout set in connect.
        ThreadedChannel<Packet> channel = new ThreadedChannel<Packet>(new SocketConnection(accepted), Packet.CODEC, executor);
        channel.start(recorder(events));
        new BlockingChannel<Packet>(new SocketConnection(client), Packet.CODEC).send(new Packet(Packet.LIST, "x"));
        // poll waits up to 5 s and returns null if nothing came, which would fail the cast or the
        // index.
        assertEquals("x", ((Packet) events.poll(5, TimeUnit.SECONDS)).texts[0]);
        // The listener records the class object itself as the timeout marker, so identity is
        // compared rather than equality.
        assertSame(ReadTimeoutException.class, events.poll(5, TimeUnit.SECONDS));
        channel.stop();
    }

    /**
     * Puts messages, the timeout marker and errors into one queue in the order they arrive, so a
     * test can check the order; closing is not recorded.
     */
    static ChannelListener<Packet> recorder(final BlockingQueue<Object> events) {
        return new ChannelListener<Packet>() {
            public void onMessage(AsyncChannel<Packet> channel, Packet message) {
                events.add(message);
            }

            public void onReadTimeout(AsyncChannel<Packet> channel) {
                events.add(ReadTimeoutException.class);
            }

            public void onError(AsyncChannel<Packet> channel, Throwable t) {
                events.add(t);
            }

            public void onClosed(AsyncChannel<Packet> channel) {
            }
        };
    }
}
