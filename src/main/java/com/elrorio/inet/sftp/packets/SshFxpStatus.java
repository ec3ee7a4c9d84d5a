/*
 * Models an SFTP status packet (type 101) that carries a request id and a 32-bit status code.
 * readFrom reads the id and then the code, and writeTo writes the code after the superclass's
 * portion. Unlike the other packets here, it does not implement Dispatchable, so it has no accept
 * method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;
    /**
     * Protected rather than private, so subclasses can read the code directly.
     */
    protected final int code;


    public static SftpPacket readFrom(InputStream in, String charEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The code is read as an int; readFrom and writeTo both treat it as a uint32 on the wire.
        int status = SshUint32.readIntFrom(in);
        return new SshFxpStatus(id, status);
    }

    /**
     * Reached only from readFrom, so a parsed status keeps its received id.
     */
    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void writeTo(OutputStream out, String charEncoding) throws IOException {
        super.writeTo(out, charEncoding);
        SshUint32.writeIntTo(code, out);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        // labels[1] is appended first and labels[0] precedes the code, so array order differs from
        // output order.
        sb.append(labels[0]).append(code);
        return sb.toString();            
    }
    
    private static final String[] labels = new String[] {
    decrypt(""), decrypt("")
    };

    // Decodes a string stored with a repeating five-value XOR key.
    private static String decrypt(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Index 2 gives 2 % 5 = 2, key 116; index 10 wraps to position 0, key 111.
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 7;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
