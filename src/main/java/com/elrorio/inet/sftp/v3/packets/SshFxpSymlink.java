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

/**
 * An implementation of the SFTP packet type SSH_FXP_SYMLINK.
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 20;

    /**
     * Reads a {@code SshFxpSymlink} packet from an <code>InputStream</code>.
     *
     * @param in       the {@code InputStream} to read from.
     * @param encoding the character encoding to use when interpreting packet strings.
     *
     * @return a new {@code SshFxpSymlink} packet instance with data from the {@code InputStream}.
     *
     * @throws IOException         if an i/o error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpSymlink(SshString.readValue(in, encoding), SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    private final String linkPath;
    private final String targetPath;

    /**
     * Instantiates a new {@code SshFxpSymlink} packet for the given link path and target path.
     *
     * @param linkPath the remote link path.
     * @param targetPath the path to which the link will point.
     */
    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        Checks.checkNotNull(linkPath);
        Checks.checkNotNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(linkPath, encoding, out);
        SshString.writeValue(targetPath, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.checkNotNull(dispatcher);
        return ((PacketDispatcher3)dispatcher).onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        int count = SshFxpStatus2.counter;
        StringBuffer result = new StringBuffer();
        result.append(encodedStrings[1]);
        result.append(encodedStrings[2]).append(this.linkPath);
        result.append(encodedStrings[0]).append(targetPath);
        String text = result.toString();
        if (Checks.flag) {
            count++;
            SshFxpStatus2.counter = count;
        }
        return text;
    }

    private static final String[] encodedStrings;
    static {
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        encodedStrings = strings;
    }

    // Restores a string masked with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
