package com.elrorio.inet.ssh.transport.compression;

/**
 * A payload compression method (RFC 4253 section 6.2).
 */
public abstract class Compression {
    private final String algorithm;
    protected int updateCount;

    protected Compression(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @param mode 1 to compress, anything else to decompress
     */
    public void init(int mode) {
        updateCount = 0;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public abstract byte[] update(byte[] in);

    public abstract byte[] update(byte[] in, int offset, int length);
}
