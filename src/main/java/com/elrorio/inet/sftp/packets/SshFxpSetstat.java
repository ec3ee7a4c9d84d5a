/*
 * Models an SFTP setstat request (type 9) that carries a request id, a path and a set of file
 * attributes to apply. readFrom reads the id, the path, and then delegates to
 * SftpFileAttributes.readFrom for the rest of the body; writeTo mirrors this by writing the path
 * and then calling attrs.writeTo. accept routes the packet to PacketDispatcher.onSshFxpSetstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 9;
    private final String path;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);

        String path = SshString.readValue(in, charEncoding);
        // The attributes follow the path on the wire and consume the remaining fields using the
        // same charEncoding.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charEncoding);
        // No private id constructor exists here, so the id is attached after construction through
        // setId.
        SftpPacket pck = new SshFxpSetstat(path, attrs);
        pck.setId(id);

        return pck;
    }

    /**
     * Both path and attrs pass through Checks.requireNotNull; attrs is stored by reference, so
     * changes to it after construction affect what writeTo sends.
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.requireNotNull(path);
        Checks.requireNotNull(attrs);

        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);

        SshString.writeValue(path, charEncoding, out);
        // Attributes must come after the path, matching the order readFrom parses them in.
        attrs.writeTo(out, charEncoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    public String toString() {
        // The labels are appended in the order 1, 0, 2, and attrs is rendered through its own
        // toString.
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(labels[0]).append(path);
        sb.append(labels[2]).append(attrs);

        return sb.toString();
    }

    
    private static final String[] labels = new String[] {
    decrypt(""), decrypt(""), decrypt("")
    };

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Index 3 gives 3 % 5 = 3, so key 62; index 4 uses the default key 1.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 1;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
