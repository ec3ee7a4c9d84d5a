/*
 * Opens one SSH session channel, starts a subsystem in it and exposes the channel's data as an
 * InputStream and an OutputStream. open does the opening exchange on the caller's thread through
 * await. Only then does it start a daemon thread running run, the sole receiver of transport
 * messages from that point, which passes them to handle. The streams wait on this object's
 * monitor; handle, run, consume and close change the shared queue, window, counter and flags under
 * it and call notifyAll to wake waiters. Writes spend remoteWindow, and reads hand window back to
 * the server through consume.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * A session channel (RFC 4254 sections 5 and 6) running a subsystem, as a two-way byte stream.
 * After the channel is open, a thread of its own receives everything the transport brings.
 */
public class SessionChannel implements Connector, Runnable {
    /**
     * Connection-protocol message numbers; REQUEST, SUCCESS and FAILURE here are the channel-level
     * ones.
     */
    private static final int GLOBAL_REQUEST = 80, REQUEST_FAILURE = 82, OPEN = 90, OPEN_CONFIRMATION = 91, OPEN_FAILURE = 92,
            WINDOW_ADJUST = 93, DATA = 94, EXTENDED_DATA = 95, EOF = 96, CLOSE = 97, REQUEST = 98,
            SUCCESS = 99, FAILURE = 100;
    /**
     * The window this side advertises, 1048576 bytes; consume returns it in steps of at least
     * half.
     */
    private static final int WINDOW = 1024 * 1024;
    private static final int MAX_PACKET = 32768;

    private final Transport transport;
    /**
     * DATA payloads in arrival order, added by the receiving thread and taken by the input stream.
     */
    private final ArrayDeque<byte[]> received = new ArrayDeque<byte[]>();
    private int remoteId;
    /**
     * Bytes the server still allows this side to send; lowered before each outgoing DATA message
     * and raised by WINDOW_ADJUST.
     */
    private long remoteWindow;
    private int remoteMaxPacket;
    /**
     * Bytes read by the application, or discarded as extended data, that no window adjust has
     * returned yet.
     */
    private int consumed;
    /**
     * eof ends reading and closed ends writing; the receiver loop stops only when both are set.
     */
    private boolean eof;
    private boolean closed;
    /**
     * The receiver's I/O error, thrown to a blocked reader or writer; it stays null if close ran
     * first.
     */
    private IOException failure;

    private final InputStream input = new InputStream() {
        // The chunk being read and the offset into it; the empty starting chunk makes the first
        // read take from the queue.
        private byte[] chunk = new byte[0];
        private int position;

        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masks the byte to 0..255 so a data byte of 0xff is not mistaken for the -1 end
            // marker.
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            // A new chunk is taken only when the current one is used up, so one read never spans
            // two chunks and may return fewer bytes than asked.
            if (position == chunk.length) {
                synchronized (SessionChannel.this) {
                    // Waits while nothing is queued and no EOF was seen; data already queued is
                    // still delivered after EOF.
                    while (received.isEmpty() && !eof) {
                        waitForChange();
                    }
                    // The queue is empty after EOF: a receiver failure is thrown, otherwise end of
                    // stream is reported.
                    if (received.isEmpty()) {
                        if (failure != null) {
                            throw failure;
                        }
                        return -1;
                    }
                    chunk = received.poll();
                    position = 0;
                }
            }
            int n = Math.min(length, chunk.length - position);
            System.arraycopy(chunk, position, b, offset, n);
            position += n;
            // Called outside the lock; every byte given to the caller counts toward the next
            // window adjust.
            consume(n);
            return n;
        }
    };

    private final OutputStream output = new OutputStream() {
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] b, int offset, int length) throws IOException {
            while (length > 0) {
                int n;
                synchronized (SessionChannel.this) {
                    // Blocks while the server's window is used up, until WINDOW_ADJUST raises it
                    // or the channel closes.
                    while (remoteWindow == 0 && !closed) {
                        waitForChange();
                    }
                    if (closed) {
                        throw failure != null ? failure : new TransportException(String.valueOf(CLOSE));
                    }
                    // Each message carries at most the remaining length, the window and the packet
                    // limit. For example, 100000 bytes with a 1 MiB window and a 32768 limit go
                    // out as 32768, 32768, 32768 and 1696. The window is reserved under the lock
                    // before sending.
                    n = (int) Math.min(Math.min(length, remoteWindow), remoteMaxPacket);
                    remoteWindow -= n;
                }
                // Built and sent outside the lock, so the receiving thread can keep updating the
                // window meanwhile.
                SshWriter w = new SshWriter();
                w.writeUint32(remoteId);
                w.writeUint32(n);
                w.write(b, offset, n);
                transport.sendMessage(new SshMsgUnknown(DATA, w.toByteArray()));
                offset += n;
                length -= n;
            }
        }
    };

    private SessionChannel(Transport transport) {
        this.transport = transport;
    }

    /**
     * Opens a session channel on an authenticated transport and starts the subsystem in it.
     *
     * @param wantReply whether to wait for the server's answer to the subsystem request
     */
    public static SessionChannel open(Transport transport, String subsystem, boolean wantReply) throws IOException {
        SessionChannel channel = new SessionChannel(transport);
        SshWriter w = new SshWriter();
        w.writeString("session");
        // This side's channel id is 0, and the channel's code only ever uses this one id.
        w.writeUint32(0);
        w.writeUint32(WINDOW);
        w.writeUint32(MAX_PACKET);
        transport.sendMessage(new SshMsgUnknown(OPEN, w.toByteArray()));
        SshReader r = channel.await(OPEN_CONFIRMATION);
        // Skips the recipient channel, which echoes this side's id.
        r.readUint32();
        channel.remoteId = (int) r.readUint32();
        channel.remoteWindow = r.readUint32();
        // Outgoing packets are capped at this side's own MAX_PACKET even if the server allows
        // larger ones.
        channel.remoteMaxPacket = (int) Math.min(r.readUint32(), MAX_PACKET);

        w = new SshWriter();
        w.writeUint32(channel.remoteId);
        w.writeString("subsystem");
        w.writeBoolean(wantReply);
        w.writeString(subsystem);
        transport.sendMessage(new SshMsgUnknown(REQUEST, w.toByteArray()));
        if (wantReply) {
            channel.await(SUCCESS);
        }
        // The receiver starts only after opening, because until then await reads the transport on
        // the caller's thread; as a daemon it does not keep the JVM running.
        Thread t = new Thread(channel);
        t.setDaemon(true);
        t.start();
        return channel;
    }

    // Receives until a message of the type comes; the failure answers end the opening.
    private SshReader await(int type) throws IOException {
        while (true) {
            Message m = transport.receiveMessage();
            // A message decoded into a registered class is not a connection message, so it ends
            // the opening.
            if (!(m instanceof SshMsgUnknown)) {
                throw new TransportException(String.valueOf(m.getType()));
            }
            SshReader r = new SshReader(((SshMsgUnknown) m).getData());
            if (m.getType() == type) {
                return r;
            } else if (m.getType() == OPEN_FAILURE || m.getType() == FAILURE) {
                throw new TransportException(String.valueOf(m.getType()));
            }
            // Other messages, such as a global request or an early window adjust, are handled
            // normally while waiting.
            handle(m.getType(), r);
        }
    }

    public void run() {
        try {
            // Loops until both eof and closed are set; a CLOSE from the server sets both through
            // handle and close.
            while (!eof || !closed) {
                Message m = transport.receiveMessage();
                if (m instanceof SshMsgUnknown) {
                    handle(m.getType(), new SshReader(((SshMsgUnknown) m).getData()));
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                // An error after a local close is not recorded, so readers see a plain end of
                // stream.
                if (!closed) {
                    failure = e;
                }
                // Sets both flags and wakes every waiter, so neither stream blocks forever once
                // receiving has failed.
                eof = true;
                closed = true;
                notifyAll();
            }
        }
    }

    private void handle(int type, SshReader r) throws IOException {
        if (type == GLOBAL_REQUEST) {
            r.readString();
            // A global request is refused if the server wants a reply, otherwise ignored.
            if (r.readBoolean()) {
                transport.sendMessage(new SshMsgUnknown(REQUEST_FAILURE, new byte[0]));
            }
            return;
        }
        // Every remaining channel message begins with the recipient channel id, which is skipped
        // unchecked, so each message is taken as meant for this channel.
        r.readUint32();
        if (type == DATA || type == EXTENDED_DATA) {
            if (type == EXTENDED_DATA) {
                // Skips the extended data type code.
                r.readUint32();
            }
            byte[] data = r.readStringAsByteArray();
            synchronized (this) {
                if (type == DATA) {
                    received.add(data);
                    notifyAll();
                }
            }
            // Extended data is dropped but still counted as consumed, so the server's window keeps
            // being refilled.
            if (type == EXTENDED_DATA) {
                consume(data.length);
            }
        } else if (type == WINDOW_ADJUST) {
            synchronized (this) {
                remoteWindow += r.readUint32();
                notifyAll();
            }
        } else if (type == REQUEST) {
            r.readString();
            // A channel request from the server gets FAILURE when it wants a reply; otherwise it
            // is ignored.
            if (r.readBoolean()) {
                SshWriter w = new SshWriter();
                w.writeUint32(remoteId);
                transport.sendMessage(new SshMsgUnknown(FAILURE, w.toByteArray()));
            }
        } else if (type == EOF || type == CLOSE) {
            synchronized (this) {
                eof = true;
                notifyAll();
            }
            // CLOSE also closes this side, which sends CLOSE back and disconnects the transport.
            if (type == CLOSE) {
                close();
            }
        }
    }

    // Gives the server back the window that read data used, once half of it is used.
    private void consume(int n) throws IOException {
        // Sends one adjust once half the window, 524288 bytes, has been consumed. For example,
        // reads of 300000 and then 300000 bytes send a single adjust of 600000 and reset the count
        // to 0.
        int adjust = 0;
        synchronized (this) {
            consumed += n;
            if (consumed >= WINDOW / 2) {
                adjust = consumed;
                consumed = 0;
            }
        }
        // The message is sent outside the lock, after the counter was reset under it.
        if (adjust > 0) {
            SshWriter w = new SshWriter();
            w.writeUint32(remoteId);
            w.writeUint32(adjust);
            transport.sendMessage(new SshMsgUnknown(WINDOW_ADJUST, w.toByteArray()));
        }
    }

    private void waitForChange() throws IOException {
        try {
            // Called with the monitor held; wait releases it until some notifyAll.
            wait();
        } catch (InterruptedException e) {
            // An interrupt surfaces as InterruptedIOException, so stream callers see it as an I/O
            // error.
            throw new InterruptedIOException();
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Closes the channel and the SSH connection under it.
     */
    public void close() throws IOException {
        synchronized (this) {
            // Only the first call sends CLOSE and disconnects; later calls return at once.
            if (closed) {
                return;
            }
            closed = true;
            notifyAll();
        }
        try {
            SshWriter w = new SshWriter();
            w.writeUint32(remoteId);
            transport.sendMessage(new SshMsgUnknown(CLOSE, w.toByteArray()));
        } finally {
            // The transport is disconnected even if sending CLOSE fails.
            transport.disconnect();
        }
    }
}
