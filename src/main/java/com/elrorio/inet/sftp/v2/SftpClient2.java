/*
 * Drives an SFTP session over one connector. setupReader or registerPacket must fill the reader
 * table before initProtocol, because receive fails on any type without a reader. send frames a
 * packet as a 32-bit length followed by the body. receive reads one frame and dispatches on its
 * first byte to a reflected static readFrom method. Each public operation builds a request, passes
 * it through the synchronized sendRequest, which gives it the next 32-bit id and demands the same
 * id back, and then checks the answer's type or status. The negotiated version is remembered per
 * connector in a weak static map shared by all clients.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.file.OpenFlags;
import com.elrorio.inet.file.OpenMode;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRename;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The request engine of the SFTP protocol (draft-ietf-secsh-filexfer): INIT and VERSION, then one request at a
 * time, each framed by its length and answered under its id. Subclasses give the version and its packets.
 */
public abstract class SftpClient2 {

    public static final int STATUS_OK = 0;
    public static final int STATUS_EOF = 1;

    /**
     * Shared by every client and locked in initProtocol. Weak keys let a connector's entry go once
     * nothing else references the connector.
     */
    private static final Map<Connector, Integer> VERSIONS = new WeakHashMap<Connector, Integer>();

    /**
     * The version offered in INIT. createAttributes also uses it to pick the attribute class, with
     * 4 and up getting the version 4 layout.
     */
    protected final int version;
    private final SftpConfiguration configuration;
    private final Connector connector;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Maps a type byte to its static readFrom method. A later registration of the same type
     * replaces the earlier one, so subclasses can override the base readers.
     */
    private final Map<Integer, Method> readers = new HashMap<Integer, Method>();
    /**
     * Stays zero until initProtocol runs.
     */
    private int serverVersion;
    /**
     * The last id sent, kept in the unsigned 32-bit range; the first request gets id 1.
     */
    private long lastId;

    /**
     * Only wraps the connector's streams; nothing is sent until initProtocol.
     */
    protected SftpClient2(int version, Connector connector, SftpConfiguration configuration) throws IOException {
        this.version = version;
        this.connector = connector;
        this.configuration = configuration;
        in = new DataInputStream(connector.getInputStream());
        out = new DataOutputStream(connector.getOutputStream());
    }

    /**
     * Registers readers for the six answer types of the base protocol. Subclasses may then call
     * registerPacket to replace entries with version-specific classes.
     */
    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    /** The class must have a static {@code readFrom(InputStream, String)} that reads the packet after its type. */
    protected void registerPacket(int type, Class packetClass) {
        // getMethod finds only public methods with exactly these two parameter types, so a class
        // without one is rejected at registration rather than at the first answer of that type.
        try {
            readers.put(type, packetClass.getMethod("readFrom", InputStream.class, String.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sends INIT and reads VERSION. A channel takes one INIT: a later client on a channel that answered a version
     * no higher than its own speaks that version without another INIT.
     */
    protected void initProtocol() throws IOException {
        // Locking the shared map makes a second client on the same connector wait until the first
        // has finished its INIT and VERSION exchange and stored the result.
        synchronized (VERSIONS) {
            Integer known = VERSIONS.get(connector);
            // For example, a connector that answered 3 lets a client offering 4 skip INIT and
            // speak 3. A client offering 2 sends INIT again and overwrites the entry.
            if (known != null && known <= version) {
                serverVersion = known;
                return;
            }
            // INIT goes out through send directly, not through sendRequest, because it carries no
            // request id and VERSION is not matched by id.
            send(new SshFxpInit(version));
            SftpPacket answer = receive();
            // Any other answer ends negotiation with its type number as the message, and
            // serverVersion stays unchanged.
            if (!(answer instanceof SshFxpVersion)) {
                throw new SftpException(String.valueOf(answer.getType()));
            }
            serverVersion = ((SshFxpVersion) answer).getVersion();
            VERSIONS.put(connector, serverVersion);
        }
    }

    /** The version the server answered INIT with. */
    public int getServerVersion() {
        return serverVersion;
    }

    public String getCharset() {
        return configuration.getCharset();
    }

    /**
     * Holds the client's monitor across send and receive, so concurrent callers cannot interleave
     * frames or read each other's answers.
     */
    public synchronized SftpPacket sendRequest(SftpPacket request) throws SftpException {
        // Wraps at the 32-bit limit; for example, 0xffffffff plus 1 masks to 0.
        lastId = (lastId + 1) & 0xffffffffL;
        request.setId(lastId);
        try {
            send(request);
            SftpPacket response = receive();
            // A different id means the answer does not belong to this request. Both packets are
            // attached to the exception.
            if (response.getId() != request.getId()) {
                throw new RequestException(String.valueOf(response.getId()), request, response);
            }
            return response;
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * For requests whose only successful answer is a STATUS with code OK.
     */
    public void sendStatusRequest(SftpPacket request) throws SftpException {
        assertStatusOK(request, sendRequest(request));
    }

    /**
     * The packet is serialized into memory first because the frame length must precede the body;
     * for example, a 9-byte body goes out as 00 00 00 09 followed by the 9 bytes.
     */
    private void send(SftpPacket packet) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, getCharset());
        out.writeInt(body.size());
        body.writeTo(out);
        out.flush();
    }

    /**
     * Reads a whole length-prefixed frame before parsing, so a reader that stops early still
     * leaves the stream at the next frame.
     */
    private SftpPacket receive() throws IOException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        // The type byte is masked to 0..255 to match the int keys used in registerPacket; for
        // example, a byte of -56 becomes 200.
        Method reader = readers.get(body[0] & 0xff);
        if (reader == null) {
            throw new SftpException(String.valueOf(body[0] & 0xff));
        }
        try {
            // Static readers are invoked with a null target. The stream starts after the type byte
            // and covers the rest of the frame.
            return (SftpPacket) reader.invoke(null, new ByteArrayInputStream(body, 1, body.length - 1), getCharset());
        } catch (InvocationTargetException e) {
            // Unwraps the reader's own exception: I/O failures propagate as themselves, and
            // anything else is wrapped in SftpException.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new SftpException(null, e.getCause());
        } catch (IllegalAccessException e) {
            throw new SftpException(null, e);
        }
    }

    /** Throws if the answer is an error status (the wanted answer is of another type). */
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        // Any STATUS counts as an error here, even code OK, because callers use this check where
        // an answer of another type is expected.
        if (response instanceof SshFxpStatus) {
            throw new RequestException(String.valueOf(((SshFxpStatus) response).getCode()), request, response);
        }
    }

    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        if (!(response instanceof SshFxpStatus) || ((SshFxpStatus) response).getCode() != STATUS_OK) {
            // A non-OK STATUS is reported by assertNoError with its code. A non-STATUS answer
            // falls through to the next throw with its packet type instead.
            assertNoError(request, response);
            throw new RequestException(String.valueOf(response.getType()), request, response);
        }
    }

    /**
     * Lets read and readdir turn an end-of-data STATUS into a null return before assertNoError
     * would turn it into an exception.
     */
    private static boolean isEof(SftpPacket response) {
        return response instanceof SshFxpStatus && ((SshFxpStatus) response).getCode() == STATUS_EOF;
    }

    public abstract RemoteFile getFile(String path);

    public abstract RemoteFile getFile(RemoteFile parent, String childName);

    public abstract RemoteFile getFile(RemoteFile parent, String childName, SftpFileAttributes attributes);

    /** New, empty attributes of this client's version. */
    public SftpFileAttributes createAttributes() {
        // Version 4 and above carry attributes in another layout, so requests built by this client
        // need the matching class.
        return version >= 4 ? new SftpFileAttributes2() : new SftpFileAttributes();
    }

    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    /**
     * Shared by stat, lstat and fstat. An error STATUS, or any answer other than ATTRS, becomes a
     * RequestException.
     */
    protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        SftpPacket response = sendRequest(request);
        assertNoError(request, response);
        if (!(response instanceof SshFxpAttrs)) {
            throw new RequestException(String.valueOf(response.getType()), request, response);
        }
        return ((SshFxpAttrs) response).getAttrs();
    }

    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    public byte[] open(String path, OpenMode mode, OpenFlags flags, SftpFileAttributes attributes) throws SftpException {
        return open(new SshFxpOpen(path, mode, flags, attributes));
    }

    /**
     * Shared by file and folder opening. The returned handle is what read, write, readdir, fstat,
     * setFstat and close take.
     */
    protected byte[] open(SftpPacket request) throws SftpException {
        SftpPacket response = sendRequest(request);
        assertNoError(request, response);
        if (!(response instanceof SshFxpHandle)) {
            throw new RequestException(String.valueOf(response.getType()), request, response);
        }
        return ((SshFxpHandle) response).getHandle();
    }

    /** Up to {@code length} bytes at {@code offset}, or null at the end of the file. */
    public byte[] read(byte[] handle, long offset, int length) throws SftpException {
        SshFxpRead request = new SshFxpRead(handle, offset, length);
        SftpPacket response = sendRequest(request);
        // EOF must be tested before assertNoError, which would otherwise throw for this STATUS as
        // well.
        if (isEof(response)) {
            return null;
        }
        assertNoError(request, response);
        return ((SshFxpData) response).getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    public byte[] opendir(String path) throws SftpException {
        return open(new SshFxpOpendir(path));
    }

    /** The next names of an open folder, or null when there are no more. */
    public SftpName[] readdir(byte[] handle) throws SftpException {
        SshFxpReaddir request = new SshFxpReaddir(handle);
        SftpPacket response = sendRequest(request);
        // Same order as in read: the EOF status ends the listing with null before other statuses
        // become errors.
        if (isEof(response)) {
            return null;
        }
        assertNoError(request, response);
        return ((SshFxpName) response).getNames();
    }

    public void remove(String path) throws SftpException {
        sendStatusRequest(new SshFxpRemove(path));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }

    public String realpath(String path) throws SftpException {
        SshFxpRealpath request = new SshFxpRealpath(path);
        SftpPacket response = sendRequest(request);
        assertNoError(request, response);
        SftpName[] names = ((SshFxpName) response).getNames();
        // Only the first name of the answer is used, and an empty list is reported as a
        // RequestException.
        if (names.length == 0) {
            throw new RequestException(null, request, response);
        }
        // The name is decoded with the client's charset.
        return names[0].getFileName(getCharset());
    }
}
