/*
 * Models an SFTP stat request (type 17) that carries a request id and a path. readFrom decodes the
 * id and the encoded path, builds the packet through the public constructor and then sets the id.
 * writeTo writes the path after the superclass's portion, and accept hands the packet to
 * PacketDispatcher.onSshFxpStat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 17;
    private final String path;

    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // charEncoding decides how the path bytes are turned into text.
        String path = SshString.readValue(in, charEncoding);
        SftpPacket pck = new SshFxpStat(path);
        // The id is applied after construction because the only constructor takes just the path.
        pck.setId(id);
        return pck;
    }

    public SshFxpStat(String path) {
        super(TYPE);
        Checks.requireNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        // Uses the same encoding parameter as readFrom, so a round trip reproduces the path.
        SshString.writeValue(path, charEncoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }

    public String toString() {
        // Decoded prefix followed by the path as stored.
        return prefix + path;
    }

    private static final String prefix = decrypt("");

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // For index 11 the switch sees 11 % 5 = 1 and applies key 71.
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 96;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
