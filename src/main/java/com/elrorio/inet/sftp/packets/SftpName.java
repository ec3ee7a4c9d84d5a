/*
 * Holds one SFTP name entry: a raw file name, a raw long name and a set of file attributes, read
 * from and written to a stream in that fixed order. readFrom and writeTo mirror each other, so
 * bytes written by writeTo can be read back by readFrom. Names stay as bytes, and only the
 * attributes use the charset argument.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.files.ByteFormat;
import com.elrorio.files.Checks;
import com.elrorio.files.StringUtil;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName {

    /**
     * Both names keep the exact bytes given or read, with no decoding; getFileName(String) decodes
     * on each call instead.
     */
    protected final byte[] fileName, longName;

    protected final SftpFileAttributes attrs;

    private static final int[] MASK = {115, 31, 51, 7, 9};

    private static final String[] TEXTS = {unmask(""), unmask(""), unmask("")};

    // Decodes a masked string literal.
    private static String unmask(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ MASK[i % 5]);
        }
        return new String(chars).intern();
    }

    public static SftpName readFrom(InputStream in, String charset) throws IOException {
        Checks.checkNotNull(in);
        // Field order on the stream is file name, long name, then attributes, and writeTo emits
        // them in the same order.
        byte[] fileName = SshString.readValue(in);
        byte[] longName = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        return new SftpName(fileName, longName, attrs);
    }

    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Checks.checkNotNull(fileName);
        this.fileName = fileName;
        Checks.checkNotNull(longName);
        this.longName = longName;
        Checks.checkNotNull(attrs);
        this.attrs = attrs;
    }

    /**
     * Returns the stored array itself, so changes a caller makes show up in this entry.
     */
    public byte[] getFileName() {
        return fileName;
    }

    public String getFileName(String charset) {
        return StringUtil.decode(fileName, charset);
    }

    public byte[] getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String charset)
            throws IOException {
        Checks.checkNotNull(out);
        SshString.writeValue(fileName, out);
        SshString.writeValue(longName, out);
        attrs.writeTo(out, charset);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(TEXTS[1]);
        sb.append(ByteFormat.toText(fileName));
        sb.append(TEXTS[0]).append(ByteFormat.toText(longName));
        sb.append(TEXTS[2]).append(attrs);
        sb.append('}');
        return sb.toString();
    }
}
