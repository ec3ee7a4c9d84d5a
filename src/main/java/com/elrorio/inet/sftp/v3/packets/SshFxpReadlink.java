package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 19;

    /**
     * Reads a {@code SshFxpReadlink} packet from an <code>InputStream</code>.
     *
     * @param in       the {@code InputStream} to read from.
     * @param encoding the character encoding to use when interpreting packet strings.
     *
     * @return a new {@code SshFxpReadlink} packet instance with data from the {@code InputStream}.
     *
     * @throws IOException         if an i/o error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpReadlink(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    private final String path;

    public SshFxpReadlink(String path) {
        super(TYPE);
        Checks.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return ((PacketDispatcher3)dispatcher).onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        return encodedStrings
                +path;
    }

    private static final String encodedStrings;
    static {
        encodedStrings = decode("");
    }

    // Restores a string masked with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
