package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: its type byte and what follows it. Each kind has a static readFrom(SshReader)
 * that {@link Transport#registerMessage} uses.
 */
public abstract class Message {
    protected final int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(type);
    }

    public void writeTo(SshWriter out) throws IOException {
        out.write(type);
    }
}
