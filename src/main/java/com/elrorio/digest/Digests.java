/*
 * Hashes a whole file by streaming its content through a fresh digest in 8192-byte reads and
 * hex-encoding the result.
 */
package com.elrorio.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;

public final class Digests {

    private Digests() {
    }

    /** The digest of the file's content in lower-case hex (as S3 gives an ETag). */
    public static String hashFile(File file, DigestAlgorithm algorithm) throws IOException, GeneralSecurityException {
        MessageDigest digest = algorithm.newDigest();
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            // read returns -1 at end of file and, with a non-empty buffer, never returns 0, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
        }
        // For example, MD5's 16-byte result becomes 32 hex characters.
        return HexFormat.of().formatHex(digest.digest());
    }
}
