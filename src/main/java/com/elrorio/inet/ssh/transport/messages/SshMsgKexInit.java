/*
 * Builds, parses and writes SSH_MSG_KEXINIT (type 20): a 16-byte cookie, ten name lists, the
 * first_kex_packet_follows flag and a reserved uint32. The setters replace single lists, and
 * getList reads them by the index constants. Both writeTo overloads go through the OutputStream
 * one, so any output gives the same bytes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1). Its bytes enter the exchange hash, so writeTo gives
 * exactly the payload that was sent or received.
 */
public class SshMsgKexInit extends Message {
    /**
     * Indexes into lists, in the order the name lists appear on the wire.
     */
    public static final int KEX = 0, HOST_KEY = 1, CIPHER_CS = 2, CIPHER_SC = 3, MAC_CS = 4, MAC_SC = 5,
            COMPRESSION_CS = 6, COMPRESSION_SC = 7, LANGUAGE_CS = 8, LANGUAGE_SC = 9;

    private final byte[] cookie;
    /**
     * Filled with empty lists by the constructor, so writeTo never meets a null entry even when a
     * setter was not called.
     */
    private final SshNameList[] lists = new SshNameList[10];
    private boolean firstKexPacketFollows;

    public SshMsgKexInit() {
        super(20);
        cookie = new byte[16];
        // A fresh random cookie for locally built messages; readFrom overwrites it with the
        // received one.
        new SecureRandom().nextBytes(cookie);
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new SshNameList(new String[0]);
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        SshMsgKexInit init = new SshMsgKexInit();
        reader.readNBytes(init.cookie, 0, 16);
        for (int i = 0; i < init.lists.length; i++) {
            // Name lists are read in wire order, so index i matches the constants above.
            init.lists[i] = SshNameList.readFrom(reader);
        }
        init.firstKexPacketFollows = reader.readBoolean();
        // The reserved field is read and discarded; writeTo always writes 0 there.
        reader.readUint32();
        return init;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public SshNameList getList(int index) {
        return lists[index];
    }

    public void setKexAlgorithms(SshNameList list) {
        lists[KEX] = list;
    }

    public void setServerHostKeyAlgorithms(SshNameList list) {
        lists[HOST_KEY] = list;
    }

    public void setClientServerEncryptionAlgorithms(SshNameList list) {
        lists[CIPHER_CS] = list;
    }

    public void setServerClientEncryptionAlgorithms(SshNameList list) {
        lists[CIPHER_SC] = list;
    }

    public void setClientServerMacAlgorithms(SshNameList list) {
        lists[MAC_CS] = list;
    }

    public void setServerClientMacAlgorithms(SshNameList list) {
        lists[MAC_SC] = list;
    }

    public void setClientServerCompressionAlgorithms(SshNameList list) {
        lists[COMPRESSION_CS] = list;
    }

    public void setServerClientCompressionAlgorithms(SshNameList list) {
        lists[COMPRESSION_SC] = list;
    }

    public void setClientServerLanguages(SshNameList list) {
        lists[LANGUAGE_CS] = list;
    }

    public void setServerClientLanguages(SshNameList list) {
        lists[LANGUAGE_SC] = list;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The superclass writes the message's own leading part before the body fields.
        super.writeTo(out);
        out.write(cookie);
        for (SshNameList list : lists) {
            list.writeTo(out);
        }
        // The flag is written as one byte, 1 or 0; no setter exists, so only readFrom can make it
        // true.
        out.write(firstKexPacketFollows ? 1 : 0);
        SshUint32.writeLongTo(0, out);
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        // SshWriter goes through the OutputStream overload so that both paths produce identical
        // bytes.
        writeTo((OutputStream) out);
    }
}
