/*
 * Holds an optional list of cipher suite names and applies it to an SSL engine. Applying always
 * switches the engine to client mode, and restricts the engine's suites only when the list has
 * entries. toString prints the list between a constant prefix and a closing brace.
 */
package com.elrorio.ssl;

import com.elrorio.files.StringUtil;

import javax.net.ssl.SSLEngine;

public class CipherSuites {
    private static final String prefix;

    static {
        // Decodes the obfuscated prefix.
        char[] chars = "".toCharArray();
        int[] key = {41, 58, 102, 124, 8};
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key[i % 5];
        prefix = new String(chars).intern();
    }

    public final String[] cipherSuites;

    public CipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public void apply(SSLEngine engine) {
        engine.setUseClientMode(true);
        // A null or empty list leaves the engine's own enabled suites untouched.
        if (cipherSuites != null && cipherSuites.length > 0)
            engine.setEnabledCipherSuites(cipherSuites);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(StringUtil.arrayToString(cipherSuites));
        builder.append('}');
        return builder.toString();
    }
}
