/*
 * Holds the client's Diffie-Hellman public value e as message type 30. readFrom and writeTo both
 * use a single mpint, so a parsed message writes the same body back.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_INIT (RFC 4253 section 8): the client's public value e.
 */
public class SshMsgKexDhInit extends Message {
    private final BigInteger e;

    public SshMsgKexDhInit(BigInteger e) {
        super(30);
        this.e = e;
    }

    public static Message readFrom(SshReader reader) throws IOException {
        return new SshMsgKexDhInit(reader.readMpint());
    }

    public BigInteger getE() {
        return e;
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeMpint(e);
    }
}
