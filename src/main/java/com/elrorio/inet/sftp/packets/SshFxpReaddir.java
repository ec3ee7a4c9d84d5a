/*
 * Models an SFTP directory-read request (type 12) that carries only a request id and an opaque
 * handle. readFrom decodes the id and then the handle, and writeTo writes the handle after the
 * superclass's portion. accept forwards the packet to PacketDispatcher.onSshFxpReaddir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 12;
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        // The id is read before the handle, the same order the handle follows the superclass's
        // output in writeTo.
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        return new SshFxpReaddir(id, handle);
    }

    /**
     * Private, so the only way to set an id at construction is through readFrom; other callers use
     * the public constructor.
     */
    private SshFxpReaddir(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Checks.requireNotNull(handle);
        // Stored without copying, so the caller's array is shared with this packet.
        this.handle = handle;
    }


    /**
     * Exposes the internal array directly.
     */
    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpReaddir(this);
    }

    public String toString() {
        // Output starts with the decoded prefix, followed by each handle byte as a signed decimal;
        // {7, -1} yields prefix + "7 -1".
        StringBuffer sb = new StringBuffer(prefix);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            // The space goes only between bytes.
            if (i < handle.length - 1)
                sb.append(' ');
        }
        return sb.toString();
    }
    
    private static final String prefix = decrypt("");

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // For index i the key is the (i % 5)-th value; index 8 gives 8 % 5 = 3, so key 84.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 41;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
