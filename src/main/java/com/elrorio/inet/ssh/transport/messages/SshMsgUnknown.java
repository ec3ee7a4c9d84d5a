/*
 * Wraps a message whose type code has no dedicated class; the caller supplies both the type and
 * the payload bytes. Both writeTo overrides emit the base part and then the bytes verbatim, with
 * no length prefix. accept routes the message to the dispatcher's onSshMsgUnknown, and toString
 * appends the type to a decoded label.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {
    private static final String label;
    private final byte[] data;

    // decodes the label text
    static {
        // The label chars are XORed in place with keys cycling every five positions: '\r', 'P',
        // '>' and 'D' for indexes 0 to 3, and '4' for index 4.
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        char[] decoded = encoded;
        int index = 0;
        while (((length = encoded.length) > index)) {
            decoded = encoded;
            int position = index;
            char c = encoded[((int)index)];
            char key = '4';
            switch (index % 5) {
                default: {
                    key = '4';
                    break;
                }
                case 0: {
                    key = '\r';
                    break;
                }
                case 1: {
                    key = 'P';
                    break;
                }
                case 2: {
                    key = '>';
                    break;
                }
                case 3: {
                    key = 'D';
                }
            }
            decoded[position] = (char)(c ^ key);
            ++index;
        }
        label = new String(decoded).intern();
    }

    public SshMsgUnknown(int messageType, byte[] data) {
        super(messageType);
        Checks.checkNotNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // Unlike the string-wrapped bodies of the other messages, the data is written raw, so the
        // payload carries no length of its own.
        outputStream.write(this.data);
    }

    @Override
    public void writeTo(SshWriter outputStream) throws IOException {
        super.writeTo(outputStream);
        outputStream.write(this.data);
    }

    @Override
    public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
        return transportMessageDispatcher.onSshMsgUnknown(this);
    }

    @Override
    public String toString() {
        return label + this.type;
    }
}
