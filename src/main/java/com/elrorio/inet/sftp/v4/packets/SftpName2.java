/*
 * Models one directory-listing entry in the version-4 wire layout: an SSH string file name
 * followed by a version-4 attribute block, with no long-name field. readFrom parses that layout
 * from a stream, and writeTo emits the same two parts in the same order, so the two mirror each
 * other. The constructor gives the base entry the name bytes as both its name and its long name.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName2
    extends SftpName
{
    private static final String[] strings = decodeStrings();

    public static SftpName readFrom(InputStream is, String encoding) throws IOException {
        Checks.notNull(is);
        // The name is read as raw bytes with no charset applied. Only the attribute block that
        // follows is decoded with the encoding.
        byte[] fileName = SshString.readValue(is);
        SftpFileAttributes2 attributes = (SftpFileAttributes2) SftpFileAttributes2.readFrom(is, encoding);
        return new SftpName2(fileName, attributes);
    }

    public SftpName2(byte[] fileName, SftpFileAttributes2 attributes) {
        // The same byte array is passed as both name and long name, since the version-4 layout
        // carries no separate long name.
        super(fileName, fileName, attributes);
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        Checks.notNull(os);
        // The name is written before the attributes, matching the order in which readFrom consumes
        // them.
        SshString.writeValue(fileName, os);
        attrs.writeTo(os, encoding);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Label index 1 precedes the name, and index 0 precedes the attributes.
        buffer.append(strings[1]).append(fileName);
        buffer.append(strings[0]).append(attrs);
        return buffer.toString();
    }

    private static String[] decodeStrings() {
        return new String[] {
            decode(""),
            decode("")
        };
    }

    // XOR-decodes an obfuscated literal with a fixed five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
