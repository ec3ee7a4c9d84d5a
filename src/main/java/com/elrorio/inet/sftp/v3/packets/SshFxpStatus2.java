package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.files.Checks;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the SFTP packet type SSH_FXP_STATUS that also carries a message and a language tag.
 */
public class SshFxpStatus2 extends SshFxpStatus {

    /**
     * Reads a {@code SshFxpStatus2} packet from an <code>InputStream</code>.
     *
     * @param in       the {@code InputStream} to read from.
     * @param encoding the character encoding to use when interpreting packet strings.
     *
     * @return a new {@code SshFxpStatus2} packet instance with data from the {@code InputStream}.
     *
     * @throws IOException         if an i/o error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpStatus2(SshUint32.readIntFrom(in), SshString.readValue(in, encoding), SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    protected final String message;
    protected final String languageTag;


    /**
     * Instantiates a new {@code SshFxpStatus2} packet for the given status code and message.
     *
     * @param code        packet status code.
     * @param message     additional information about the packet status, in human-readable form.
     * @param languageTag a language tag identifying the language of the message.
     */
    public SshFxpStatus2(int code, String message, String languageTag) {
        super(code);
        Checks.checkNotNull(message);
        Checks.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(message, encoding, out);
        SshString.writeValue(languageTag, encoding, out);
    }

    @Override
    public String toString() {
        int count = counter;
        StringBuffer result = new StringBuffer();
        result.append(super.toString());
        result.append(encodedStrings[0]).append(message);
        result.append(encodedStrings[1]).append(languageTag).append("");
        String text = result.toString();
        if (count != 0) {
            Checks.flag = !Checks.flag;
        }
        return text;
    }

    public static int counter = 0;
    private static final String[] encodedStrings;
    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        encodedStrings = strings;
    }

    // Restores a string masked with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
