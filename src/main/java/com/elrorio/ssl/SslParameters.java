/*
 * An immutable triple of provider, algorithm and optional option string, used to obtain key
 * manager factories, trust manager factories and SSL contexts from that one provider. The public
 * static defaults feed createDefault and serve as fallbacks when SslParametersStore loads
 * parameters. toString prints each field after a constant string and ends with a brace.
 */
package com.elrorio.ssl;

import com.elrorio.files.Checks;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslParameters {
    public static String defaultAlgorithm = decode(toChars(""));
    public static String defaultProvider = decode(toChars(""));
    public static String defaultOption = null;

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public static SslParameters createDefault() {
        // the emptied defaults name no algorithm and no provider: the JSSE ones stand in for them
        return new SslParameters(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE", defaultOption);
    }

    public final String provider;
    public final String algorithm;
    public final String option;

    /**
     * Provider and algorithm are required; option may be null.
     */
    public SslParameters(String algorithm, String provider, String option) {
        Checks.notNull(provider);
        this.provider = provider;
        Checks.notNull(algorithm);
        this.algorithm = algorithm;
        this.option = option;
    }

    /**
     * Key and trust manager factories share one algorithm name, so that name must be one the
     * provider supports for both.
     */
    public KeyManagerFactory createKeyManagerFactory() throws Exception {
        return KeyManagerFactory.getInstance(algorithm, provider);
    }

    public TrustManagerFactory createTrustManagerFactory() throws Exception {
        return TrustManagerFactory.getInstance(algorithm, provider);
    }

    /**
     * The protocol comes from the caller; only the provider is fixed by these parameters.
     */
    public SSLContext createSslContext(String protocol) throws Exception {
        return SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[1]).append(algorithm).append('\'');
        builder.append(strings[2]).append(provider).append('\'');
        // A null option prints as the text null.
        builder.append(strings[0]).append(option).append('\'');
        builder.append('}');
        return builder.toString();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is changed here; any other length passes through unchanged.
        if (chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decode(char[] chars) {
        int[] key = {1, 7, 82, 120, 22};
        // Each char is combined with the key entry at its index modulo five, so the five values
        // repeat along the array.
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key[i % 5];
        return new String(chars).intern();
    }
}
