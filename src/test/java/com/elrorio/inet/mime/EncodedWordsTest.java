/*
 * Encodes text into RFC 2047 encoded words and decodes text that mixes such words with plain text,
 * both as a single word and split under a line limit.
 */
package com.elrorio.inet.mime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncodedWordsTest {

    @Test(timeout = 5000)
    public void encodesAndDecodesAnRfc2047Word() throws Exception {
        // A limit of 0 yields a single B-encoded word of the UTF-8 bytes.
        String word = EncodedWords.encodeLimited("Grüße", "UTF-8", 0);
        assertEquals("=?UTF-8?B?R3LDvMOfZQ==?=", word);
        assertEquals("Re: Grüße!", EncodedWords.decodeWords("Re: " + word + "!"));
        // The charset and the encoding letter are matched without regard to case.
        assertEquals("é", EncodedWords.decodeWords("=?iso-8859-1?b?6Q==?="));
        assertEquals("no words here", EncodedWords.decodeWords("no words here"));
        // an encoding letter that no codec takes leaves the leading word as it came
        assertEquals("=?UTF-8?X?abcd?=", EncodedWords.decodeLeadingWord("=?UTF-8?X?abcd?="));
    }

    @Test(timeout = 5000)
    public void splitsLongTextIntoWordsUnderTheLineLimit() throws Exception {
        String text = "ÄÖÜ".repeat(20);
        // A limit of 10 splits the 60 characters into several words separated by spaces, each
        // shorter than 65 characters.
        String encoded = EncodedWords.encodeLimited(text, "UTF-8", 10);
        for (String word : encoded.split(" ")) {
            assertEquals(true, word.length() < 65);
        }
        // Spaces between words stay in the decoded text, so they are removed before comparing.
        assertEquals(text, EncodedWords.decodeWords(encoded).replace(" ", ""));
    }
}
