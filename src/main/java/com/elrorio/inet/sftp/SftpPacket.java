package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type byte and request id. The length in front of it is the client's job.
 */
public abstract class SftpPacket {

    protected final int type;
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        out.write(type);
        SshUint32.writeLongTo(id, out);
    }
}
