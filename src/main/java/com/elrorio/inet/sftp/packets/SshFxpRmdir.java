/*
 * Models an SFTP remove-directory request (type 15) that carries a request id and a directory
 * path. readFrom reads the id and then the encoded path; writeTo writes the path after the
 * superclass's portion, so the two orders must match. accept forwards the packet to
 * PacketDispatcher.onSshFxpRmdir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 15;
    private final String path;

    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path text depends on charEncoding, and writeTo must be given the same encoding to
        // reproduce the bytes.
        String path = SshString.readValue(in, charEncoding);
        return new SshFxpRmdir(id, path);
    }

    /**
     * Only readFrom calls this constructor, which attaches the id parsed from the stream.
     */
    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRmdir(String path) {
        super(TYPE);
        Checks.requireNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        // Encodes the path as an SSH string using the same charEncoding parameter readFrom decodes
        // with.
        SshString.writeValue(path, charEncoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
    }

    public String toString() {
        // Renders the decoded prefix followed by the path.
        return prefix + path;
    }

    private static final String prefix = decrypt("");

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The first two positions share key 29, so index 0 and index 1 are both XORed with 29;
            // index 7 gives 7 % 5 = 2, key 74.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 123;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
