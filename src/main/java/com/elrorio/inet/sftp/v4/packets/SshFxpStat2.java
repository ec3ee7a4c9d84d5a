/*
 * Builds the version-4 stat request: a path plus an attribute presence mask that limits the
 * attributes the server reports. readFrom reads the request id, then the path and the mask, and
 * then sets the id. writeTo sends the inherited id and path before the mask, so parsing and
 * writing agree. The mask cannot be null and never changes after construction.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2
    extends SshFxpStat
{
    private final AttributePresenceFlags flags;
    private static final String separator = decode("");

    public static SftpPacket readFrom(InputStream is, String encoding) throws IOException {
        // The id is read first because it leads the packet. It is set after construction, since
        // the constructor has no id parameter.
        long id = SshUint32.readLongFrom(is);
        SftpPacket answer =
                new SshFxpStat2(SshString.readValue(is, encoding), (AttributePresenceFlags) AttributePresenceFlags.readFrom(is, encoding));
        answer.setId(id);
        return answer;
    }

    public SshFxpStat2(String path, AttributePresenceFlags flags) {
        super(path);
        // A null mask is refused up front, so writeTo and toString can use it directly.
        Checks.notNull(flags);
        this.flags = flags;
    }

    public AttributePresenceFlags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        // The mask follows the base fields, the same position readFrom expects.
        flags.writeTo(os);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        // The separator joins the inherited text to the mask text.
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
                    key = 107;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
