/*
 * Runs the client side of a packet protocol over a pool of logged-in channels. Each request takes
 * a channel from the idle deque, or opens a new one under a semaphore that caps the channels in
 * use. It then sends a packet, reads the reply, and either returns the channel to the deque or
 * closes it. A server error reply leaves the channel in step, so the channel is kept; any other
 * I/O failure closes it. Streams and transfers hold one channel until they end, and connect must
 * run before any request.
 */
package com.elrorio.inet.transfer;

import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.ChannelException;
import com.elrorio.c.net.ConnectionSettings;
import com.elrorio.c.net.Session;
import com.elrorio.c.net.socket.SocketConnection;
import com.elrorio.files.Duration;
import com.elrorio.inet.transfer.core.ChannelFactory;
import com.elrorio.inet.transfer.core.ChannelOptions;
import com.elrorio.inet.transfer.core.Credentials;
import com.elrorio.inet.transfer.core.ErrorType;
import com.elrorio.inet.transfer.core.RemoteFile;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client of the standard protocol: a pool of up to {@code maxConnections} logged-in packet channels, each
 * request taking one for its length.
 */
public class TransferConnection {
    /**
     * 32 KiB: the size of the upload read buffer and the second value of every GET request.
     */
    private static final int CHUNK = 32 * 1024;

    private final ChannelOptions options;
    private final int channelType;
    private final Credentials credentials;
    private final ChannelFactory<BlockingChannel<Packet>> channelFactory;
    private final String home;
    private final Logger logger;
    private final Duration connectTimeout;
    private final Duration readTimeout;
    private final boolean resumable;
    private final ConnectionSettings settings;
    /**
     * Counts the channels taken by requests or being opened; channels resting in idle hold no
     * permit.
     */
    private final Semaphore permits;
    /**
     * push and poll both work at the head, so the most recently returned channel is reused first.
     */
    private final Deque<BlockingChannel<Packet>> idle = new ConcurrentLinkedDeque<BlockingChannel<Packet>>();
    private volatile boolean connected;
    /**
     * One flag shared by every transfer on this connection. download and upload clear it on entry,
     * so cancel only stops transfers that are already running.
     */
    private volatile boolean cancelled;

    TransferConnection(ChannelOptions options, int channelType, Credentials credentials,
                       ChannelFactory<BlockingChannel<Packet>> channelFactory, String home, int maxConnections, Logger logger,
                       Duration connectTimeout, Duration readTimeout, boolean resumable, ConnectionSettings settings) {
        this.options = options;
        this.channelType = channelType;
        this.credentials = credentials;
        this.channelFactory = channelFactory;
        this.home = home;
        this.logger = logger;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.resumable = resumable;
        this.settings = settings;
        // A maxConnections of zero or less still allows one channel.
        this.permits = new Semaphore(Math.max(maxConnections, 1));
    }

    public void connect() throws IOException {
        // Opening one channel here makes connection and login errors surface at connect; if open
        // throws, connected stays false.
        idle.push(open());
        connected = true;
    }

    public void disconnect() {
        // Cleared first so that take refuses new requests while idle channels close. Channels held
        // by running requests are not in idle and are not closed here.
        connected = false;
        for (BlockingChannel<Packet> channel = idle.poll(); channel != null; channel = idle.poll()) {
            try {
                // BYE is sent on a best-effort basis; the channel is closed whether or not it goes
                // out.
                channel.send(new Packet(Packet.BYE));
            } catch (IOException e) {
                // closed below anyway
            }
            channel.close();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void cancel() {
        cancelled = true;
    }

    public RemoteFile stat(String path) throws IOException {
        Packet reply = call(new Packet(Packet.STAT, remote(path)));
        // A STAT reply describes one file, at index 0.
        return toFile(reply, 0);
    }

    public List<RemoteFile> list(String path) throws IOException {
        Packet reply = call(new Packet(Packet.LIST, remote(path)));
        List<RemoteFile> files = new ArrayList<RemoteFile>();
        // Each text is one file name, and values holds three numbers per file.
        for (int i = 0; i < reply.texts.length; i++) {
            files.add(toFile(reply, i));
        }
        return files;
    }

    public void setModified(String path, long modified) throws IOException {
        // The modification time goes as the only value.
        call(new Packet(Packet.SET_MODIFIED, new String[] {remote(path)}, new long[] {modified}, new byte[0]));
    }

    public byte[] checksum(String path) throws IOException {
        return call(new Packet(Packet.CHECKSUM, remote(path))).data;
    }

    public void rename(String from, String to) throws IOException {
        call(new Packet(Packet.RENAME, remote(from), remote(to)));
    }

    public void makeDirectory(String path) throws IOException {
        call(new Packet(Packet.MKDIR, remote(path)));
    }

    public void delete(String path, boolean directory) throws IOException {
        // 1 marks a directory and 0 a file.
        call(new Packet(Packet.DELETE, new String[] {remote(path)}, new long[] {directory ? 1 : 0}, new byte[0]));
    }

    public String uniqueName(String directory, String name) throws IOException {
        // Only the directory is placed under home; the name goes as given, and the server's chosen
        // name comes back in texts[0].
        return call(new Packet(Packet.UNIQUE, remote(directory), name)).texts[0];
    }

    /**
     * Writes the file from {@code offset} on to {@code out}, unless the file limiter keeps the file back. A broken
     * channel is replaced and the download goes on where it stopped if the connection is resumable and the broken
     * try moved some bytes. A cancelled download ends early without an error.
     */
    public void download(String path, long offset, OutputStream out, boolean limited, ProgressListener listener) throws IOException {
        cancelled = false;
        if (limited) {
            return;
        }
        long position = offset;
        // failedAt is the position of the last channel failure, and a retry is made only when
        // position has moved since then. Example: with offset 0, a break after 65536 bytes sets
        // failedAt to 65536, and a new GET starts there. A second break before any further byte
        // arrives finds position equal to failedAt and throws. A break before the first byte also
        // gets one retry, since failedAt starts at -1.
        long failedAt = -1;
        while (true) {
            BlockingChannel<Packet> channel = take();
            try {
                channel.send(get(path, position));
                // An empty DATA packet ends the file.
                for (Packet packet = reply(channel); packet.data.length > 0; packet = reply(channel)) {
                    out.write(packet.data);
                    position += packet.data.length;
                    // The listener receives the bytes moved since offset, counted across retries.
                    listener.progress(position - offset);
                    if (cancelled) {
                        // The rest of the file would still arrive on this channel, so the channel
                        // cannot be reused and is closed.
                        discard(channel);
                        return;
                    }
                }
                release(channel);
                return;
            } catch (ChannelException e) {
                discard(channel);
                // There is no retry on a non-resumable connection, after a repeated break at the
                // same position, or after cancel.
                if (!resumable || position == failedAt || cancelled) {
                    throw e;
                }
                failedAt = position;
            } catch (ConnectionException e) {
                // A server error reply leaves the channel in step, so the channel goes back to the
                // pool.
                release(channel);
                throw e;
            } catch (IOException e) {
                discard(channel);
                throw e;
            }
        }
    }

    /**
     * Stores what {@code in} gives at {@code offset} of the file, unless the file limiter keeps the file back; the
     * file ends where the data ends.
     */
    public void upload(InputStream in, String path, long offset, boolean limited, ProgressListener listener) throws IOException {
        cancelled = false;
        if (limited) {
            return;
        }
        // The output stream sends the PUT. Closing it in finally sends the end packet, so the file
        // ends after the last written bytes even on cancel or a read failure.
        OutputStream out = openOutputStream(path, offset, false);
        byte[] buffer = new byte[CHUNK];
        long count = 0;
        try {
            // Stops at the end of the input or once the transfer is cancelled.
            for (int n = in.read(buffer); n >= 0 && !cancelled; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                count += n;
                // Reports the bytes written since offset.
                listener.progress(count);
            }
        } finally {
            out.close();
        }
    }

    public InputStream openInputStream(String path, long offset, boolean limited) throws IOException {
        if (limited) {
            // A limited file reads as empty.
            return InputStream.nullInputStream();
        }
        // The channel stays with the returned stream until close.
        final BlockingChannel<Packet> channel = take();
        try {
            channel.send(get(path, offset));
        } catch (IOException e) {
            discard(channel);
            throw e;
        }
        return new InputStream() {
            // A one-byte placeholder with position 1 looks fully read, so the first read fetches
            // the first reply.
            private Packet packet = new Packet(Packet.DATA, new String[0], new long[0], new byte[] {0});
            private int position = 1;
            private boolean ended;

            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // Fetches replies until one has unread bytes or an empty one marks the end. Once
                // the end is reached, reads return -1, and they also return -1 after close.
                while (!ended && position == packet.data.length) {
                    packet = reply(channel);
                    position = 0;
                    ended = packet.data.length == 0;
                }
                if (ended) {
                    return -1;
                }
                // Copies at most what remains in the current packet, so one call never spans two
                // packets.
                int count = Math.min(len, packet.data.length - position);
                System.arraycopy(packet.data, position, b, off, count);
                position += count;
                return count;
            }

            public void close() {
                // Only a stream read to its end marker leaves the channel in step for reuse; an
                // early close discards the channel.
                if (ended) {
                    release(channel);
                } else {
                    discard(channel);
                }
                ended = true;
            }
        };
    }

    public OutputStream openOutputStream(String path, long offset, boolean limited) throws IOException {
        if (limited) {
            return OutputStream.nullOutputStream();
        }
        final BlockingChannel<Packet> channel = take();
        try {
            channel.send(new Packet(Packet.PUT, new String[] {remote(path)}, new long[] {offset}, new byte[0]));
            // Waiting for the acknowledgement makes a refused PUT fail here, before any data is
            // sent; the channel is closed even for a server error reply.
            reply(channel);
        } catch (IOException e) {
            discard(channel);
            throw e;
        }
        return new OutputStream() {
            private boolean closed;

            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                // Each write becomes one DATA packet with its own copy of the bytes and waits for
                // no reply. Empty writes send nothing, since an empty DATA packet ends the file.
                if (len > 0) {
                    channel.send(new Packet(Packet.DATA, new String[0], new long[0], Arrays.copyOfRange(b, off, off + len)));
                }
            }

            public void close() throws IOException {
                // A second close does nothing.
                if (closed) {
                    return;
                }
                closed = true;
                try {
                    // The empty DATA packet ends the file; the reply that follows reports any
                    // error from the upload.
                    channel.send(new Packet(Packet.DATA));
                    reply(channel);
                } catch (IOException e) {
                    discard(channel);
                    throw e;
                }
                release(channel);
            }
        };
    }

    private Packet get(String path, long offset) {
        // Asks for the file from offset, with CHUNK as the second value.
        return new Packet(Packet.GET, new String[] {remote(path)}, new long[] {offset, CHUNK}, new byte[0]);
    }

    private Packet call(Packet request) throws IOException {
        // Logs the packet type and texts at FINE level.
        logger.log(Level.FINE, "{0} {1}", new Object[] {request.type, Arrays.toString(request.texts)});
        BlockingChannel<Packet> channel = take();
        try {
            channel.send(request);
            Packet reply = reply(channel);
            release(channel);
            return reply;
        } catch (ConnectionException e) {
            release(channel);
            throw e;
        } catch (IOException e) {
            discard(channel);
            throw e;
        }
    }

    private Packet reply(BlockingChannel<Packet> channel) throws IOException {
        Packet packet = channel.receive();
        if (packet.type == Packet.ERROR) {
            // values[0] picks the ErrorType by declaration order, and texts[0] becomes the
            // message.
            throw new ConnectionException(ErrorType.values()[(int) packet.values[0]], packet.texts[0], null);
        }
        return packet;
    }

    private BlockingChannel<Packet> take() throws IOException {
        // Checked before waiting for a permit, so a disconnected connection fails at once.
        if (!connected) {
            throw new ConnectionException(ErrorType.IO_ERROR, null, null);
        }
        // Blocks, ignoring interrupts, until fewer than the maximum number of channels are in use.
        permits.acquireUninterruptibly();
        BlockingChannel<Packet> channel = idle.poll();
        try {
            return channel != null ? channel : open();
        } catch (IOException e) {
            // A failed open gives back its permit, so failures do not shrink the pool.
            permits.release();
            throw e;
        }
    }

    /**
     * release and discard each give back the one permit that take acquired; each taken channel
     * must reach exactly one of them.
     */
    private void release(BlockingChannel<Packet> channel) {
        idle.push(channel);
        permits.release();
    }

    private void discard(BlockingChannel<Packet> channel) {
        channel.close();
        permits.release();
    }

    // Connects a socket, starts TLS as the channel type says (1: from the first byte, 2: after a START_TLS
    // request) and logs in.
    private BlockingChannel<Packet> open() throws IOException {
        Socket socket = new Socket();
        BlockingChannel<Packet> channel = null;
        try {
            // The options are applied to the socket before it connects.
            options.apply(socket);
            socket.connect(settings.getRemoteAddress().toSocketAddress(), (int) connectTimeout.toMillis());
            // The read timeout applies to every later receive on this socket; both durations are
            // cut to int milliseconds.
            socket.setSoTimeout((int) readTimeout.toMillis());
            Session session = new SocketConnection(socket);
            // For type 2, a plain channel asks for START_TLS and waits for the reply; the factory
            // channel then wraps the same session.
            if (channelType == 2) {
                channel = new BlockingChannel<Packet>(session, Packet.CODEC);
                channel.send(new Packet(Packet.START_TLS));
                reply(channel);
            }
            channel = channelFactory.create(session);
            // Logging in on every new channel makes each pooled channel usable on its own.
            channel.send(new Packet(Packet.LOGIN, credentials.user, credentials.password));
            reply(channel);
            return channel;
        } catch (ConnectionException e) {
            socket.close();
            throw e;
        } catch (IOException e) {
            // Closes the socket and wraps any other I/O failure as IO_ERROR, with the original as
            // the cause; server refusals pass through unchanged.
            socket.close();
            throw new ConnectionException(ErrorType.IO_ERROR, e.getMessage(), e);
        }
    }

    private String remote(String path) {
        // With home "data", the path "a.txt" becomes "data/a.txt"; an empty home leaves paths as
        // given.
        return home.isEmpty() ? path : home + "/" + path;
    }

    private static RemoteFile toFile(Packet reply, int index) {
        // File i uses values 3i, 3i+1 and 3i+2, so the third file reads values 6 to 8. Bits 1, 2
        // and 4 of the last value become the three boolean arguments.
        long flags = reply.values[3 * index + 2];
        return new RemoteFile(reply.texts[index], (flags & 1) != 0, reply.values[3 * index],
                reply.values[3 * index + 1], (flags & 2) != 0, (flags & 4) != 0);
    }
}
