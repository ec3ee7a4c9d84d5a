package com.elrorio.inet.codec;

/**
 * Creates {@link com.elrorio.inet.codec.Codec} instances.
 *
 */
public class CodecFactory {
    private static final String[] strings = {unscramble("".toCharArray()).intern(),
            unscramble("".toCharArray()).intern(),
            unscramble("".toCharArray()).intern()};

    private CodecFactory() {
    }

    /**
     * Creates a codec based on the given alias. Returns null when there is no
     * codec associated with the alias.
     *
     * @param name the codec alias
     * @return the Codec instance
     */
    public static Codec create(String name) {
        if (name == null) {
            return null;
        }

        name = name.toLowerCase();

        if (name.equals("base64")) {
            return new Base64Codec();
        }
        if (name.equals(strings[2])) {
            return new LenientBase64Codec();
        }
        if (name.equals(strings[1])) {
            return new Base64UrlCodec();
        }

        if (name.equals("b")) {
            return new Base64Codec();
        }

        if (name.equals("")) {
            return new LenientBase64Codec();
        }

        return null;
    }

    private static String unscramble(char[] value) {
        char[] chars = value;
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (
                    (i % 5) == 0 ? 102 :
                            (i % 5) == 1 ? 46 :
                                    (i % 5) == 2 ? 121 :
                                            (i % 5) == 3 ? 91 :
                                                    41
            ));
        return new String(chars);
    }
}
