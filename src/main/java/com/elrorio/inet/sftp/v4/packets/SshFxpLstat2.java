/*
 * Builds the version-4 lstat request: a path, for which the server does not follow a final
 * symbolic link, plus an attribute presence mask naming the fields to return. readFrom consumes
 * the request id, the path decoded with the given encoding, and then the mask, and sets the id
 * afterwards. writeTo writes the base id and path and then the mask, in the same order. The mask
 * is mandatory and immutable once set.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat2
    extends SshFxpLstat
{
    private final AttributePresenceFlags flags;
    private static final String separator = decode("");

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        // The request id precedes the path on the wire and is assigned to the packet only after
        // construction.
        long id = SshUint32.readLongFrom(is);
        String path = SshString.readValue(is, encoding);

        // The mask is read last, after the path, to match what writeTo produces.
        AttributePresenceFlags flags = AttributePresenceFlags.readFrom(is, encoding);

        SftpPacket answer = new SshFxpLstat2(path, flags);
        answer.setId(id);
        return answer;
    }

    public SshFxpLstat2(String path, AttributePresenceFlags flags) {
        super(path);
        // A null mask fails here, so serialisation and toString never meet a missing mask.
        Checks.notNull(flags);
        this.flags = flags;
    }

    public AttributePresenceFlags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The mask is written after the base fields. Reversing these two calls would break parsing
        // by readFrom.
        flags.writeTo(out);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        // The separator divides the inherited description from the mask text.
        buffer.append(separator).append(flags);
        return buffer.toString();
    }

    // XOR-decodes an obfuscated literal with a fixed five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
