/*
 * Wraps a JZlib ZStream as either a deflater or an inflater, chosen by the compressing flag. The
 * boolean constructor sets the flag and the stream state, or init does so through initCompressor
 * or initDecompressor. The no-argument constructor calls neither deflateInit nor inflateInit. Each
 * update feeds one block through and copies the output from a shared 128 KiB buffer into a new
 * array.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

public class ZlibCompression extends Compression {

    private static final String[] decodedStrings;

    static {
        // The same five-position XOR pass, producing the error message and the algorithm name.
        char[] chars;
        char[] chars1 = chars = "".toCharArray();
        int len;
        int i;
        char c;
        int key;
        for (i = 0, len = chars.length; i < len; i++) {
            c = chars1[i];
            switch (i % 5) {
            case 0:
                key = 0x47;
                break;
            case 1:
                key = 0x01;
                break;
            case 2:
                key = 0x3b;
                break;
            case 3:
                key = 0x01;
                break;
            default:
                key = 0x7b;
                break;
            }
            chars1[i] = (char)(c ^ key);
        }
        decodedStrings = new String[] {
                new String(chars1).intern(),
                new String(chars).intern()
            };
    };

    /**
     * Uses the table's second entry; errorMessage uses the first.
     */
    public static final String ALGORITHM = decodedStrings[1];

    private boolean compressing = false;

    /**
     * One stream per instance keeps zlib state between update calls, so each block continues the
     * same compressed stream.
     */
    private final ZStream stream = new ZStream();

    private static final int bufferSize = 128 * 1024;
    /**
     * Reused by every update; results are copied out, so callers never hold this array.
     */
    private final byte[] outBuffer = new byte[bufferSize];

    public ZlibCompression() {
        super(ALGORITHM);
    }

    public ZlibCompression(boolean isEnabled) {
        super(ALGORITHM);

        // True builds a deflater at the default level, false builds an inflater.
        this.compressing = isEnabled;

        if (compressing) {
            // default compression level
            stream.deflateInit(JZlib.Z_DEFAULT_COMPRESSION);
        } else {
            stream.inflateInit();
        }
    }

    @Override
    public void init(int mode) {
        // The superclass receives the mode first, then the stream is reinitialized for the chosen
        // direction.
        super.init(mode);

        // mode 1 selects compression, anything else decompression
        if (mode == 1) {
            initCompressor();
        } else {
            initDecompressor();
        }
    }

    public void initCompressor() {
        stream.deflateInit(JZlib.Z_DEFAULT_COMPRESSION);
        compressing = true;
    }

    public void initDecompressor() {
        stream.inflateInit();
        compressing = false;
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public byte[] update(byte[] in) {
        // A null array throws NullPointerException here on in.length.
        return update(in, 0, in.length);
    }

    @Override
    public byte[] update(byte[] in, int offset, int length) {
        int status;
        byte[] out;

        stream.next_in = in;
        stream.next_in_index = offset;
        stream.avail_in = length;
        // Every call writes from the start of the shared buffer, which is why the previous result
        // must already have been copied out.
        stream.next_out = outBuffer;
        stream.next_out_index = 0;
        stream.avail_out = bufferSize;

        // both directions use flush mode 1 (partial flush)
        status = (compressing ? stream.deflate(JZlib.Z_PARTIAL_FLUSH) : stream.inflate(JZlib.Z_PARTIAL_FLUSH));

        // Any status other than Z_OK throws an unchecked RuntimeException, not an IOException.
        if (status != JZlib.Z_OK) {
            throw new RuntimeException(errorMessage);
        }

        // Bytes produced are bufferSize minus the unused avail_out: with 131072 bytes available
        // and 131000 left, the result is 72 bytes.
        out = new byte[bufferSize - stream.avail_out];
        System.arraycopy(outBuffer, 0, out, 0, out.length);
        
        return out;
    }
    
    private static final String errorMessage = decodedStrings[0];
}
