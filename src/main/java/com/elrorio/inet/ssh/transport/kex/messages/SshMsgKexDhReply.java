/*
 * Carries the server's DH reply as message type 31: host key blob, public value f, and the
 * signature blob over the exchange hash. The blobs stay raw bytes for a KeyFormat to parse.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_REPLY (RFC 4253 section 8): host key blob K_S, the server's public value f, signature of H.
 */
public class SshMsgKexDhReply extends Message {
    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(31);
        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;
    }

    public static Message readFrom(SshReader reader) throws IOException {
        // Java evaluates arguments left to right, so the three fields are read in wire order: host
        // key string, f, signature string.
        return new SshMsgKexDhReply(reader.readStringAsByteArray(), reader.readMpint(), reader.readStringAsByteArray());
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeString(serverHostKey);
        out.writeMpint(f);
        out.writeString(signature);
    }
}
