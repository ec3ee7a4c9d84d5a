package com.elrorio.inet.transfer.core;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The checksum that the standard protocol compares: SHA-256 of the whole content.
 */
public class Checksums {

    public static byte[] of(InputStream in) throws Exception {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } finally {
            in.close();
        }
    }
}
