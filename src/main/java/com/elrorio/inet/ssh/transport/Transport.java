/*
 * Runs the client side of an SSH connection over a socket: connect calls exchangeVersions and then
 * exchangeKeys, after which sendMessage and receiveMessage frame each payload with writePacket and
 * readPacket. receiveMessage decodes payloads through the readers table. It lets dispatchable
 * messages call back into onSshMsgIgnore or onSshMsgUnknown, skips UNIMPLEMENTED, and starts a
 * re-exchange when the server sends KEXINIT; it returns everything else. The cipher, MAC and
 * compression for each direction start null, so packets go in the clear until exchangeKeys
 * installs them: outgoing ones under sendLock, incoming ones only after the server's NEWKEYS.
 * sendLock orders all writes and holds back messages of type 50 and above while an exchange runs.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The client side of the SSH transport layer (RFC 4253): identification, binary packets, key exchange
 * and re-exchange, and the transport's own messages. One thread receives; any thread may send.
 */
public class Transport implements TransportMessageDispatcher {
    /**
     * Upper bound for the packet_length field in readPacket: 262144 bytes, checked before any
     * buffer of that size is allocated.
     */
    private static final int MAX_PACKET = 256 * 1024;

    private final Socket socket;
    private final TransportConfiguration configuration;
    private final AlgorithmFactory factory;
    private final SshLogger logger;
    private final DataInputStream in;
    private final OutputStream out;
    /**
     * Maps a message type to the static readFrom method that decode invokes; a type with no entry
     * becomes an SshMsgUnknown carrying the bytes after the type byte.
     */
    private final Map<Integer, Method> readers = new HashMap<Integer, Method>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Serializes writePacket, and with it outSequence and the outgoing cipher state; it is also
     * the monitor on which senders of type 50 and above wait during a key exchange.
     */
    private final Object sendLock = new Object();

    private ProtocolVersion clientVersion;
    private ProtocolVersion serverVersion;
    private AlgorithmSuite currentSuite;
    private byte[] sessionId;
    /**
     * True from the moment the client KEXINIT is written until the outgoing NEWKEYS and new keys
     * are in place. receiveMessage also reads it, so that a KEXINIT arriving mid-exchange is
     * returned to exchangeKeys instead of starting a nested exchange.
     */
    private boolean exchanging;
    /**
     * Set by onSshMsgUnknown on DISCONNECT or on a malformed DISCONNECT or DEBUG; receiveMessage
     * then closes the socket and throws with this text.
     */
    private String disconnectReason;

    /**
     * Null before the first exchange, which makes writePacket and readPacket work on plaintext
     * without a MAC.
     */
    private Cipher encipher;
    private Cipher decipher;
    private Mac outMac;
    private Mac inMac;
    private Compression outCompression;
    private Compression inCompression;
    /**
     * Packet lengths are padded to a multiple of this; 8 is the minimum, and exchangeKeys raises
     * it to a larger cipher block size.
     */
    private int outBlock = 8;
    private int inBlock = 8;
    /**
     * Packet counters fed into the MAC. They are never reset by exchangeKeys, and int overflow
     * wraps them the way a uint32 does, since putInt writes only the low 32 bits.
     */
    private int outSequence;
    private int inSequence;

    public Transport(Socket socket, TransportConfiguration configuration) throws IOException {
        this.socket = socket;
        this.configuration = configuration;
        factory = configuration.getAlgorithmFactory();
        logger = configuration.createLogger();
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());
        // Only these types decode into their own classes; DISCONNECT, DEBUG and everything else
        // arrive as SshMsgUnknown.
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceRequest.TYPE, SshMsgServiceRequest.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        // 20 is the type that SshMsgKexInit's constructor passes to its superclass.
        registerMessage(20, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Exchanges the identification lines and runs the first key exchange.
     */
    public void connect() throws IOException {
        // The identification lines go out and in before any binary packet; exchangeKeys(null) then
        // sends the client KEXINIT and waits for the server's.
        exchangeVersions();
        exchangeKeys(null);
    }

    /**
     * Sends the client line with CRLF, then reads lines until one starts with "SSH-"; the lines
     * before it are kept as the server's banner.
     */
    public void exchangeVersions() throws IOException {
        clientVersion = configuration.createProtocolVersion();
        out.write((clientVersion + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        StringBuilder banner = new StringBuilder();
        String line;
        while (!(line = readLine()).startsWith("SSH-")) {
            banner.append(line).append('\n');
        }
        serverVersion = ProtocolVersion.parse(banner.toString(), line);
        logger.log(line);
        // 1.99 is accepted as well as 2.0, since such a server also speaks protocol 2.0.
        if (!serverVersion.getProtocolVersion().equals("2.0") && !serverVersion.getProtocolVersion().equals("1.99")) {
            throw new TransportException(line);
        }
    }

    /**
     * Reads raw bytes up to LF, decodes them as UTF-8 and strips one trailing CR. EOF throws. So
     * does a line longer than 8193 bytes, because the size check runs before each byte is
     * appended.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0 || line.size() > 8192) {
                throw new TransportException(line.toString(StandardCharsets.UTF_8));
            }
            line.write(b);
        }
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Makes messages of this type arrive as instances of the class, read by its static readFrom(SshReader).
     */
    public void registerMessage(int type, Class cls) {
        // getMethod only finds public methods, and decode calls the method with a null target, so
        // readFrom must be public and static. Registering a type again replaces the earlier
        // reader.
        try {
            readers.put(type, cls.getMethod("readFrom", SshReader.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Asks for a service (RFC 4253 section 10) and waits until the server accepts it.
     */
    public void requestService(String name) throws IOException {
        sendMessage(new SshMsgServiceRequest(name));
        // Any reply other than SERVICE_ACCEPT fails with its type number; the accepted service
        // name is not compared with the requested one.
        Message reply = receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept)) {
            throw new TransportException(String.valueOf(reply.getType()));
        }
    }

    public void sendMessage(Message message) throws IOException {
        // Serializing happens outside the lock so that a blocked sender has its bytes ready and
        // only the write waits.
        SshWriter payload = new SshWriter();
        message.writeTo(payload);
        synchronized (sendLock) {
            // during a key exchange only transport and key exchange messages go out
            while (exchanging && message.getType() >= 50) {
                try {
                    // wait releases sendLock, so exchangeKeys can still write its KEXINIT and
                    // NEWKEYS and then wake this thread with notifyAll.
                    sendLock.wait();
                } catch (InterruptedException e) {
                    throw new TransportException(e);
                }
            }
            writePacket(payload.toByteArray());
        }
    }

    /**
     * @return the next message that the transport does not handle itself
     */
    public Message receiveMessage() throws IOException {
        // Loops until a message is left for the caller. It is also called from inside exchangeKeys
        // to fetch the server's KEXINIT and NEWKEYS.
        while (true) {
            byte[] payload = readPacket();
            Message message = decode(payload);
            if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this)) {
                // A consumed DISCONNECT, or an unreadable DISCONNECT or DEBUG, ends the connection
                // here rather than reaching the caller.
                if (disconnectReason != null) {
                    socket.close();
                    throw new TransportException(disconnectReason);
                }
            } else if (message instanceof SshMsgUnimplemented) {
                logger.log(String.valueOf(((SshMsgUnimplemented) message).getMessageNo()));
            } else if (message instanceof SshMsgKexInit && !exchanging) {
                exchangeKeys((SshMsgKexInit) message);
            } else {
                return message;
            }
        }
    }

    /**
     * Sends SSH_MSG_DISCONNECT "by application" and closes the socket.
     */
    public void disconnect() throws IOException {
        try {
            SshWriter w = new SshWriter();
            // DISCONNECT payload: reason code 11 (SSH_DISCONNECT_BY_APPLICATION), then an empty
            // description and an empty language tag.
            w.writeUint32(11);
            w.writeString("");
            w.writeString("");
            // Type 1 is below 50, so this goes out even while a key exchange holds other messages
            // back.
            sendMessage(new SshMsgUnknown(1, w.toByteArray()));
        } finally {
            // The socket is closed even when sending the DISCONNECT fails.
            socket.close();
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        // IGNORE is always consumed and dropped.
        return true;
    }

    /**
     * Handles SSH_MSG_DISCONNECT and SSH_MSG_DEBUG; the rest goes to the caller.
     */
    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        SshReader r = new SshReader(message.getData());
        try {
            // DISCONNECT: reason code and description form disconnectReason; the language tag is
            // not read.
            if (message.getType() == 1) {
                long code = r.readUint32();
                disconnectReason = code + " " + r.readString();
                logger.log(disconnectReason);
                return true;
            } else if (message.getType() == 4) {
                // DEBUG: the always_display flag is skipped and the message is logged whatever its
                // value.
                r.readBoolean();
                logger.log(r.readString());
                return true;
            }
        } catch (IOException e) {
            // A truncated payload still counts as consumed, but with disconnectReason set,
            // receiveMessage closes the connection.
            disconnectReason = e.toString();
            return true;
        }
        // Any other unknown type is not consumed and goes on to the caller.
        return false;
    }

    private Message decode(byte[] payload) throws IOException {
        // readPacket never returns an empty payload, so index 0 exists; the mask makes the type 0
        // to 255.
        int type = payload[0] & 0xff;
        Method reader = readers.get(type);
        if (reader == null) {
            return new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        }
        try {
            // The reader starts after the type byte, so readFrom sees only the message body.
            return (Message) reader.invoke(null, new SshReader(payload, 1, payload.length - 1));
        } catch (InvocationTargetException e) {
            // An IOException thrown by readFrom is rethrown as is; other causes are wrapped.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new TransportException((Exception) e.getCause());
        } catch (IllegalAccessException e) {
            throw new TransportException(e);
        }
    }

    /**
     * serverInit is null for the first exchange and the KEXINIT already read when the server
     * starts a re-exchange. The order of steps is: send KEXINIT, get the peer's, negotiate, run
     * the key exchange, send NEWKEYS with outgoing keys, then wait for NEWKEYS before installing
     * incoming keys.
     */
    private void exchangeKeys(SshMsgKexInit serverInit) throws IOException {
        SshMsgKexInit clientInit = factory.createInitMessage();
        // Setting exchanging in the same locked block as the write means no application packet can
        // follow our KEXINIT until the exchange is done.
        synchronized (sendLock) {
            exchanging = true;
            SshWriter payload = new SshWriter();
            clientInit.writeTo(payload);
            writePacket(payload.toByteArray());
        }
        if (serverInit == null) {
            Message m = receiveMessage();
            if (!(m instanceof SshMsgKexInit)) {
                throw new KeyExchangeException(String.valueOf(m.getType()));
            }
            serverInit = (SshMsgKexInit) m;
        }
        // AlgorithmSuite picks each algorithm from both KEXINIT messages, and the key exchange and
        // host key format are chosen from it.
        currentSuite = new AlgorithmSuite(clientInit, serverInit);
        KeyCreator keys = factory.getKeyExchange(currentSuite.getAlgorithm(SshMsgKexInit.KEX), this)
                .runClient(configuration.checkServerKeySignature(),
                        factory.getKeyFormat(currentSuite.getAlgorithm(SshMsgKexInit.HOST_KEY)));
        // Only the first exchange hash becomes the session id; re-exchanges derive keys with the
        // original one.
        if (sessionId == null) {
            sessionId = keys.getExchangeHash();
        }
        String cipher = currentSuite.getAlgorithm(SshMsgKexInit.CIPHER_CS);
        String mac = currentSuite.getAlgorithm(SshMsgKexInit.MAC_CS);
        // The NEWKEYS write and the switch of the outgoing cipher, MAC and compression happen
        // under one lock, so NEWKEYS is the last packet under the old keys and the next send uses
        // the new ones.
        synchronized (sendLock) {
            writePacket(new byte[] {SshMsgNewKeys.TYPE});
            // Derivation letters: A and B are the client-to-server and server-to-client IVs, C and
            // D the encryption keys, E and F the MAC keys.
            encipher = factory.getCipher(cipher, keys.createKey(sessionId, 'C', factory.getCipherKeyLength(cipher)),
                    keys.createKey(sessionId, 'A', factory.getCipherBlockLength(cipher)), Cipher.ENCRYPT_MODE);
            // A JCE Cipher reports block size 0 when it is not a block cipher, so that case gives
            // 8; AES gives 16.
            outBlock = Math.max(8, encipher.getBlockSize());
            outMac = factory.getMac(mac, keys.createKey(sessionId, 'E', factory.getMacKeyLength(mac)));
            // Mode 1 compresses and 0 decompresses, as the Compression.init contract states.
            outCompression = factory.getCompression(currentSuite.getAlgorithm(SshMsgKexInit.COMPRESSION_CS), 1);
            exchanging = false;
            // Wakes senders blocked in sendMessage now that outgoing keys are in place.
            sendLock.notifyAll();
        }
        // Packets before the server's NEWKEYS are still under the old incoming keys, so the
        // incoming side is switched only after NEWKEYS arrives.
        Message m = receiveMessage();
        if (!(m instanceof SshMsgNewKeys)) {
            throw new KeyExchangeException(String.valueOf(m.getType()));
        }
        cipher = currentSuite.getAlgorithm(SshMsgKexInit.CIPHER_SC);
        mac = currentSuite.getAlgorithm(SshMsgKexInit.MAC_SC);
        decipher = factory.getCipher(cipher, keys.createKey(sessionId, 'D', factory.getCipherKeyLength(cipher)),
                keys.createKey(sessionId, 'B', factory.getCipherBlockLength(cipher)), Cipher.DECRYPT_MODE);
        inBlock = Math.max(8, decipher.getBlockSize());
        inMac = factory.getMac(mac, keys.createKey(sessionId, 'F', factory.getMacKeyLength(mac)));
        inCompression = factory.getCompression(currentSuite.getAlgorithm(SshMsgKexInit.COMPRESSION_SC), 0);
    }

    // binary packet protocol (RFC 4253 section 6)

    private void writePacket(byte[] payload) throws IOException {
        if (outCompression != null) {
            payload = outCompression.update(payload);
        }
        // Padding makes 5 + payload + padding a multiple of outBlock with at least 4 bytes.
        // Example: outBlock 8, a 1-byte NEWKEYS payload gives 8 - 6 % 8 = 2, raised to 10, so the
        // packet is 16 bytes with packet_length 12.
        int padding = outBlock - (5 + payload.length) % outBlock;
        if (padding < 4) {
            padding += outBlock;
        }
        byte[] packet = new byte[5 + payload.length + padding];
        // packet_length counts everything after itself: the padding-length byte, the payload and
        // the padding.
        putInt(packet, 0, packet.length - 4);
        packet[4] = (byte) padding;
        System.arraycopy(payload, 0, packet, 5, payload.length);
        byte[] pad = new byte[padding];
        random.nextBytes(pad);
        System.arraycopy(pad, 0, packet, 5 + payload.length, padding);
        byte[] mac = null;
        if (outMac != null) {
            // The MAC covers the 4-byte sequence number followed by the unencrypted packet.
            outMac.update(sequence(outSequence));
            mac = outMac.doFinal(packet);
        }
        // The whole packet is encrypted, and the MAC is appended after it unencrypted.
        out.write(encipher == null ? packet : encipher.update(packet));
        if (mac != null) {
            out.write(mac);
        }
        out.flush();
        // The counter advances for every packet, with or without a MAC.
        outSequence++;
    }

    private byte[] readPacket() throws IOException {
        // Reads one cipher block first, because packet_length is inside the encrypted data and
        // fixes how much more to read.
        byte[] first = new byte[inBlock];
        in.readFully(first);
        if (decipher != null) {
            first = decipher.update(first);
        }
        int length = getInt(first, 0);
        // packet_length must be at least 5, at most MAX_PACKET, and with its own 4 bytes a
        // multiple of the block size; for example, 12 passes with inBlock 8 since 16 % 8 == 0.
        if (length < 5 || length > MAX_PACKET || (length + 4) % inBlock != 0) {
            throw new TransportException(String.valueOf(length));
        }
        // The first block is kept at the front; the remaining 4 + length - inBlock bytes are read
        // and decrypted into the same array.
        byte[] packet = Arrays.copyOf(first, 4 + length);
        in.readFully(packet, inBlock, packet.length - inBlock);
        if (decipher != null) {
            byte[] rest = decipher.update(packet, inBlock, packet.length - inBlock);
            if (rest != null) {
                System.arraycopy(rest, 0, packet, inBlock, rest.length);
            }
        }
        if (inMac != null) {
            byte[] mac = new byte[inMac.getMacLength()];
            in.readFully(mac);
            inMac.update(sequence(inSequence));
            // The MAC is recomputed over the sequence number and the decrypted packet and compared
            // in constant time.
            if (!MessageDigest.isEqual(mac, inMac.doFinal(packet)) && configuration.checkMac()) {
                throw new TransportException(String.valueOf(inSequence));
            }
        }
        // The counter advances once per packet, matching writePacket on the other side.
        inSequence++;
        int padding = packet[4] & 0xff;
        // The payload lies between the 5 header bytes and the trailing padding: with length 12 and
        // padding 10 it is the single byte at index 5.
        byte[] payload = Arrays.copyOfRange(packet, 5, 4 + length - padding);
        if (inCompression != null) {
            payload = inCompression.update(payload);
        }
        // An empty payload is refused so that decode can always read a type byte.
        if (payload.length == 0) {
            throw new TransportException(String.valueOf(length));
        }
        return payload;
    }

    /**
     * Big-endian 4-byte sequence number, the form that goes into the MAC input.
     */
    private static byte[] sequence(int n) {
        byte[] b = new byte[4];
        putInt(b, 0, n);
        return b;
    }

    private static void putInt(byte[] b, int offset, int v) {
        b[offset] = (byte) (v >>> 24);
        b[offset + 1] = (byte) (v >>> 16);
        b[offset + 2] = (byte) (v >>> 8);
        b[offset + 3] = (byte) v;
    }

    private static int getInt(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    public Socket getSocket() {
        return socket;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return configuration.getHostKeyVerifier();
    }

    /**
     * Null until the first key exchange has negotiated its algorithms.
     */
    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    /**
     * Null until the first key exchange finishes; afterwards it stays the first exchange hash.
     */
    public byte[] getSessionId() {
        return sessionId;
    }
}
