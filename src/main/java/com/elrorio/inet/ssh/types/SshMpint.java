package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * mpint: two's complement, most significant first, in a string; zero has no bytes (RFC 4251 section 5).
 */
public class SshMpint {
    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] bytes = SshString.readValue(in);
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }
}
