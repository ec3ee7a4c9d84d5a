/*
 * Models an ignore-type transport message with type code 2 that carries an opaque byte payload as
 * a length-prefixed SSH string. The two readFrom variants build it from a raw stream or from an
 * SshReader. Both writeTo overrides emit the base message part first and then the payload, and
 * accept hands the message to a TransportMessageDispatcher. toString returns a label decoded once
 * at class load.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore extends Message implements TransportDispatchable {
    private static final String label;
    public static final int TYPE = 2;
    private final byte[] data;

    // decodes the label text
    static {
        // Each char is XORed with a key picked by its position mod 5 and written back into the
        // same array, since decoded aliases chars; for example, position 7 gives 7 % 5 = 2 and key
        // 0x31.
        char chars[] = "".toCharArray();
        int length = chars.length;
        char[] decoded = chars;
        int index = 0;
        while (((length = chars.length) > index)) {
            decoded = chars;
            int position = index;
            char c = chars[((int)index)];
            char key = '(';
            switch (index % 5) {
                default: {
                    key = (char)(c ^ 0x58);
                    break;
                }
                case 0: {
                    key = (char)(c ^ 0x48);
                    break;
                }
                case 1: {
                    key = (char)(c ^ 0xC);
                    break;
                }
                case 2: {
                    key = (char)(c ^ 0x31);
                    break;
                }
                case 3: {
                    key = (char)(c ^ 0x57);
                }
            }
            decoded[position] = key;
            ++index;
        }
        label = new String(decoded).intern();
    }

    public static SshMsgIgnore readFrom(InputStream inputStream) {
        // Any failure while reading, not only IOException, yields a message with an empty payload
        // instead of propagating, unlike the SshReader variant, which throws.
        try {
            return new SshMsgIgnore(SshString.readValue(inputStream));
        }
        catch (Exception exception) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader inputStream) throws IOException {
        Checks.checkNotNull(inputStream);
        return new SshMsgIgnore(inputStream.readStringAsByteArray());
    }

    public SshMsgIgnore(byte[] data) {
        super(TYPE);
        Checks.checkNotNull(data);
        this.data = data;
    }

    /**
     * Hands back the stored array, not a copy.
     */
    public byte[] getData() {
        return this.data;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshString.writeValue(this.data, outputStream);
    }

    @Override
    public void writeTo(SshWriter outputStream) throws IOException {
        super.writeTo(outputStream);
        outputStream.writeString(this.data);
    }

    @Override
    public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
        return transportMessageDispatcher.onSshMsgIgnore(this);
    }

    @Override
    public String toString() {
        return label;
    }
}
