/*
 * Models an SFTP remove-file request (type 13) that carries a request id and a file name. The name
 * is read and written as an SSH string in the caller-supplied character encoding, and the id comes
 * first on the wire. accept passes the packet to PacketDispatcher.onSshFxpRemove, which returns
 * the resulting packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

    public static final int TYPE = 13;
    private final String fileName;

    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The name is decoded with charEncoding, so the same bytes can yield different Strings
        // under different encodings.
        String fileName = SshString.readValue(in, charEncoding);
        return new SshFxpRemove(id, fileName);
    }

    /**
     * Private constructor reached only from readFrom, letting a decoded packet keep its received
     * id.
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    /**
     * For packets built locally; the name passes through Checks.requireNotNull before it is
     * stored.
     */
    public SshFxpRemove(String fileName) {
        super(TYPE);
        Checks.requireNotNull(fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        // Writes the file name after the superclass's portion, in the same encoding readFrom
        // expects.
        SshString.writeValue(fileName, charEncoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    public String toString() {
        // Renders as the decoded prefix followed by the file name exactly as stored.
        return prefix + fileName;
    }

    private static final String prefix = decrypt("");

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles every five characters; index 5 gives 5 % 5 = 0, so it reuses key 23
            // from index 0.
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 54;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
