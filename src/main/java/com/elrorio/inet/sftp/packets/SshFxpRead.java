/*
 * Models an SFTP read request (type 5), carrying a request id, an opaque file handle, a 64-bit
 * starting offset and a 32-bit byte count. readFrom rebuilds a packet from the fields that follow
 * the type, and writeTo emits the same fields in the same order after the superclass has written
 * its own portion, so the two must change together. accept hands the packet to
 * PacketDispatcher.onSshFxpRead and returns whatever packet the dispatcher produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;
    private final byte[] handle;
    private final long offset;
    private final int length;


    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        // Fields are read in the exact order writeTo writes them (id, handle, offset, length);
        // swapping any pair on either side breaks the round trip.
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        long offset = SshUint64.readLongFrom(in);
        int len = SshUint32.readIntFrom(in);

        return new SshFxpRead(id, handle, offset, len);
    }

    /**
     * Used by readFrom so a decoded packet keeps the id it arrived with.
     */
    public SshFxpRead(long id, byte[] handle, long offset, int len) {
        this(handle, offset, len);
        setId(id);
    }

    /**
     * The handle array is stored by reference, not copied, so later changes by the caller show
     * through getHandle, writeTo and toString.
     */
    public SshFxpRead(byte[] handle, long offset, int len) {
        super(TYPE);
        Checks.requireNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        length = len;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }

    /**
     * The handle goes out as an SSH string, the offset as a uint64 and the length as a uint32,
     * matching readFrom.
     */
    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.requireNotNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    /**
     * Handle bytes are appended through the int overload, so they print as signed decimals; a
     * handle {1, -2} renders as "1 -2".
     */
    public String toString() {
    	int u = SftpFileAttributes.controlFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]);
        sb.append(labels[1]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (u != 0)
                return sb.toString();
            // Adds a separator only between bytes, so no trailing space follows the last one.
            if (i < (handle.length - 1))
                sb.append(' ');
        }
        // The labels are appended in the order 2, 1, 3, 0, not in array order, so reordering the
        // array changes the output.
        sb.append(labels[3]).append(offset);

        sb.append(labels[0]).append(length);
        return sb.toString();
    }
    
    private static final String[] labels = new String[] {
    decrypt(""), decrypt(""), decrypt(""), decrypt("")
    };

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key is chosen by index modulo 5, so index 6 gives 6 % 5 = 1 and uses key 110.
            // Applying the same XOR twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 94;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the canonical shared instance of the decoded label.
        return new String(cs).intern();
    }
}
