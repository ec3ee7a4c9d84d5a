/*
 * Models a service request message with type code 5 whose body is one service name, encoded as an
 * SSH string. The static block decodes two labels at class load: labels[0] is passed as the
 * charset name when turning bytes into the name and back, and labels[1] is the prefix of toString.
 * Reading through either readFrom and writing through the matching writeTo use the same string
 * form. The SshReader and SshWriter paths leave the character conversion to those classes.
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

public class SshMsgServiceRequest extends Message {
    private static final String[] labels;
    public static final int TYPE = 5;
    private final String serviceName;

    // decodes the label texts
    static {
        // Both labels are decoded the same way: each char is XORed with a key chosen by index mod
        // 5 and written back into its own array, so position 4 uses the default key 'l' and
        // position 5 wraps to case 0 and '~'.
        String decodedLabels[] = new String[2];
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        char[] decoded = encoded;
        int index = 0;
        while (((length = encoded.length) > index)) {
            decoded = encoded;
            int position = index;
            char c = encoded[((int)index)];
            char key = 'l';
            switch (index % 5) {
                default: {
                    key = 'l';
                    break;
                }
                case 0: {
                    key = '~';
                    break;
                }
                case 1: {
                    key = 'D';
                    break;
                }
                case 2: {
                    key = 'P';
                    break;
                }
                case 3: {
                    key = 'y';
                }
            }
            decoded[position] = (char)(c ^ key);
            ++index;
        }
        decodedLabels[0] = new String(decoded).intern();
        char[] encoded2 = "".toCharArray();
        int length2 = encoded2.length;
        char[] decoded2 = encoded2;
        int index2 = 0;
        while (((length2 = encoded2.length) > index2)) {
            decoded2 = encoded2;
            int position = index2;
            char c = encoded2[((int)index2)];
            char key = 'l';
            switch (index2 % 5) {
                default: {
                    key = 'l';
                    break;
                }
                case 0: {
                    key = '~';
                    break;
                }
                case 1: {
                    key = 'D';
                    break;
                }
                case 2: {
                    key = 'P';
                    break;
                }
                case 3: {
                    key = 'y';
                }
            }
            decoded2[position] = (char)(c ^ key);
            ++index2;
        }
        decodedLabels[1] = new String(decoded2).intern();
        labels = decodedLabels;
    }

    /**
     * Read failures propagate as IOException; an unknown charset name in labels[0] would too,
     * since UnsupportedEncodingException extends IOException.
     */
    public static SshMsgServiceRequest readFrom(InputStream inputStream) throws IOException {
        Checks.checkNotNull(inputStream);
        return new SshMsgServiceRequest(new String(SshString.readValue(inputStream), labels[0]));
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Checks.checkNotNull(reader);
        return new SshMsgServiceRequest(reader.readString());
    }

    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);
        Checks.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // Encodes with the same charset name that readFrom uses, so both directions share one
        // encoding.
        SshString.writeValue(this.serviceName.getBytes(labels[0]), outputStream);
    }

    @Override
    public void writeTo(SshWriter outputStream) throws IOException {
        super.writeTo(outputStream);
        outputStream.writeString(this.serviceName);
    }

    @Override
    public String toString() {
        // The service name is appended directly after labels[1], with nothing between them.
        return labels[1] + this.serviceName;
    }
}
