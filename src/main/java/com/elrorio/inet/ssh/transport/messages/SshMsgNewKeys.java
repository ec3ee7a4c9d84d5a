package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {
    private static final String label;
    public static final int TYPE = 21;

    // decodes the label text
    static {
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        char[] decoded = encoded;
        int index = 0;
        while (((length = encoded.length) > index)) {
            decoded = encoded;
            int position = index;
            char c = encoded[((int)index)];
            char key = '\n';
            switch (index % 5) {
                default: {
                    key = '\n';
                    break;
                }
                case 0: {
                    key = 'P';
                    break;
                }
                case 1: {
                    key = '\u001d';
                    break;
                }
                case 2: {
                    key = '4';
                    break;
                }
                case 3: {
                    key = '\u000f';
                }
            }
            decoded[position] = (char)(c ^ key);
            ++index;
        }
        label = new String(decoded).intern();
    }

    public static SshMsgNewKeys readFrom(InputStream inputStream) {
        Checks.checkNotNull(inputStream);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader inputStream) {
        Checks.checkNotNull(inputStream);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return label;
    }
}
