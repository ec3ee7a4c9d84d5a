/*
 * Models an unimplemented-type message with type code 3 whose body is one uint32, a message number
 * held as a long. readFrom builds it from a raw stream or an SshReader. writeTo writes the base
 * part and then that number, and toString appends the number to a label decoded at class load.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {
    private static final String label;
    /**
     * A long holds the full unsigned 32-bit range; for example, 4294967295 (0xFFFFFFFF) would read
     * as -1 in an int.
     */
    private final long messageNo;
    public static final int TYPE = 3;

    // decodes the label text
    static {
        // Chars are XORed in place with a key that cycles every five positions: index 2 uses 'i',
        // index 3 uses 0x18, and indexes 4, 9 and so on fall to the default '|'.
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        char[] decoded = encoded;
        int index = 0;
        while (((length = encoded.length) > index)) {
            decoded = encoded;
            int position = index;
            char c = encoded[((int)index)];
            char key = '|';
            switch (index % 5) {
                default: {
                    key = '|';
                    break;
                }
                case 0: {
                    key = ']';
                    break;
                }
                case 1: {
                    key = '\u007f';
                    break;
                }
                case 2: {
                    key = 'i';
                    break;
                }
                case 3: {
                    key = '\u0018';
                }
            }
            decoded[position] = (char)(c ^ key);
            ++index;
        }
        label = new String(decoded).intern();
    }

    public static SshMsgUnimplemented readFrom(InputStream inputStream) throws IOException {
        Checks.checkNotNull(inputStream);
        // Both readers throw IOException on failure rather than substituting a default.
        return new SshMsgUnimplemented(SshUint32.readLongFrom(inputStream));
    }

    public static Message readFrom(SshReader inputStream) throws IOException {
        Checks.checkNotNull(inputStream);
        return new SshMsgUnimplemented(inputStream.readUint32());
    }

    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return this.messageNo;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshUint32.writeLongTo(this.messageNo, outputStream);
    }

    @Override
    public void writeTo(SshWriter outputStream) throws IOException {
        super.writeTo(outputStream);
        outputStream.writeUint32(this.messageNo);
    }

    @Override
    public String toString() {
        // The number is appended in decimal right after the label.
        return label + this.messageNo;
    }
}
