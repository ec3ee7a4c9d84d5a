package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.files.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    
    private static final String charset = "".intern();
    
    private final DataInputStream input;

    private static final String errorMessage = "".intern();

    public DataReader(InputStream input) {
        Checks.notNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            int length = input.readInt();
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }        
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charset);
    }

    public BigInteger readMpint() throws IOException {
        int length = ((readInt() + 7) / 8);

        if (length == 0) {
            return new BigInteger(new byte[1]);
        }

        try {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return new BigInteger(padSignByte(bytes));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }        
    }

    /**
     *  BigInteger treats the first bit of the given array as a sign bit. When that bit is set,
     *  a leading zero byte is added so that the value is read as a positive number.
     *
     * @param bytes - the given byte array
     * @return the byte array with padding if it is necessary
     */
    private byte[] padSignByte(byte[] bytes) {
        if (bytes.length >= 1 && ((byte) (bytes[0] & 0x80)) != 0) {
            byte[] tmp = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, tmp, 1, bytes.length);
            return tmp;
        }
        return bytes;
    }
    
}
