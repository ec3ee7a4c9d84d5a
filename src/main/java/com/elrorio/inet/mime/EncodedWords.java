/*
 * Encodes text into MIME encoded words and decodes such words back, using a table of eleven
 * strings that a static initializer fills once and no method writes afterwards. On the encoding
 * side, encodeLimited measures candidate chunks with encodeWord. It splits the input so that each
 * encoded piece stays shorter than 75 minus a caller's reserve. On the decoding side, decodeWords
 * collects the positions of every "=?" and "?=" through findStartMarkers and findEndMarkers. It
 * then pairs them, checks each candidate span against two patterns and replaces matching spans
 * with decodeWord's result. decodeLeadingWord parses a span bounded by two table entries and
 * decodes it the same way.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.codec.Base64Codec;
import com.elrorio.inet.codec.Codec;
import com.elrorio.inet.codec.CodecFactory;
import com.elrorio.inet.codec.LenientBase64Codec;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

public class EncodedWords {

    /**
     * Filled only by the static block below; the methods read it by index (0, 1, 3, 4, 6, 7, 8, 9
     * and 10).
     */
    private static final String[] strings;

    static {
        // Every slot is built by the same steps: the characters of a literal are XORed in place
        // with a mask and the result is interned.
        String[] values = new String[11];

		char[] chars = "".toCharArray();
		for (int i = 0, len = chars.length; len > i; ++i) {
			char c = chars[i];
			// The mask cycles with period five over the character position, so positions 0, 5 and
			// 10 use 117 and position 7 (7 % 5 = 2) uses 55.
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars[i] = (char) (c ^ mask);
		}
		String value = new String(chars).intern();
		values[0] =  value;

		char[] chars1 = "".toCharArray();
		for (int i = 0, len = chars1.length; len > i; ++i) {
			char c = chars1[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars1[i] = (char) (c ^ mask);
		}
		String value1 = new String(chars1).intern();
		values[1] =  value1;

		char[] chars2 = "".toCharArray();
		for (int i = 0, len = chars2.length; len > i; ++i) {
			char c = chars2[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars2[i] = (char) (c ^ mask);
		}
		String value2 = new String(chars2).intern();
		values[2] =  value2;

		char[] chars3 = "".toCharArray();
		for (int i = 0, len = chars3.length; len > i; ++i) {
			char c = chars3[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars3[i] = (char) (c ^ mask);
		}
		String value3 = new String(chars3).intern();
		values[3] =  value3;

		char[] chars4 = "".toCharArray();
		for (int i = 0, len = chars4.length; len > i; ++i) {
			char c = chars4[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars4[i] = (char) (c ^ mask);
		}
		String value4 = new String(chars4).intern();
		values[4] =  value4;

		char[] chars5 = "".toCharArray();
		for (int i = 0, len = chars5.length; len > i; ++i) {
			char c = chars5[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars5[i] = (char) (c ^ mask);
		}
		String value5 = new String(chars5).intern();
		values[5] =  value5;

		char[] chars6 = "".toCharArray();
		for (int i = 0, len = chars6.length; len > i; ++i) {
			char c = chars6[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars6[i] = (char) (c ^ mask);
		}
		String value6 = new String(chars6).intern();
		values[6] =  value6;

		char[] chars7 = "".toCharArray();
		for (int i = 0, len = chars7.length; len > i; ++i) {
			char c = chars7[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars7[i] = (char) (c ^ mask);
		}
		String value7 = new String(chars7).intern();
		values[7] =  value7;

		char[] chars8 = "".toCharArray();
		for (int i = 0, len = chars8.length; len > i; ++i) {
			char c = chars8[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars8[i] = (char) (c ^ mask);
		}
		String value8 = new String(chars8).intern();
		values[8] =  value8;

		char[] chars9 = "".toCharArray();
		for (int i = 0, len = chars9.length; len > i; ++i) {
			char c = chars9[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars9[i] = (char) (c ^ mask);
		}
		String value9 = new String(chars9).intern();
		values[9] =  value9;

		char[] chars10 = "".toCharArray();
		for (int i = 0, len = chars10.length; len > i; ++i) {
			char c = chars10[i];
			int digit = (i % 5);
			int mask = 0;
			switch (digit) {
				case 0:
					mask = 117;
                break;
				case 1:
					mask = 46;
                break;
				case 2:
					mask = 55;
                break;
				case 3:
					mask = 65;
                break;
				default:
					mask = 116;
			}

			chars10[i] = (char) (c ^ mask);
		}
		String value10 = new String(chars10).intern();
		values[10] =  value10;

        // Published here once all eleven slots are set; nothing in this class assigns to the array
        // again.
        strings = values;
    }

    /**
     * The reserve is subtracted from 75 to give the length every encoded chunk must stay below, so
     * a reserve of 25 gives a limit of 50; a reserve of 75 or more leaves no room and is rejected.
     */
    public static String encodeLimited(String str, String charset, int reserve) throws UnsupportedEncodingException {
        if (reserve >= 75) {
            throw new UnsupportedEncodingException(strings[10]);
        }

        String encodedWord = encodeWord(str, charset);
        int limit = 75 - reserve;
        // chunks of plain charsets are joined without separating spaces
        boolean plain = charset.equalsIgnoreCase(strings[6]) || charset.equalsIgnoreCase(strings[8]);
        // Strictly shorter: a word whose encoded length equals the limit is split.
        if (encodedWord.length() < limit) {
            return encodedWord;
        }
        StringBuffer result = new StringBuffer();
        char[] templateChars = str.toCharArray();
        int piece = 1;
        int start = 0;
        // The window of piece characters starting at start grows one character at a time, and each
        // candidate is re-encoded to measure its real encoded length.
        for (; piece <= templateChars.length - start; ) {
            // Once the window reaches the limit, the window minus its last character is emitted,
            // start moves past it and the window restarts at one character.
            if (encodeWord(new String(templateChars, start, piece), charset).length() >= limit) {
                String chunk = encodeWord(new String(templateChars, start, piece - 1), charset);
                start += piece - 1;
                result.append(chunk);
                if (!plain) {
                    result.append(" ");
                }
                piece = 1;
            } else if (start + piece + 1 != templateChars.length) {
                ++piece;
            } else {
                // The window plus one more character reaches the end of the input, so everything
                // from start onward is encoded as the final chunk, without another length check.
                // With ten characters, start 6 and piece 3, 6 + 3 + 1 = 10, so characters 6 to 9
                // are emitted.
                result.append(encodeWord(new String(templateChars, start, piece + 1), charset));
                start += piece + 1;
                break;
            }
        }
        if (start < templateChars.length) {
            // the characters left over after the last split
            result.append(encodeWord(new String(templateChars, start, templateChars.length - start), charset));
        }

        return result.toString();
    }

    /**
     * Encode a <CODE>String</CODE> into a suitable format to send through a
     * <CODE>Message</CODE>.
     *
     * @param str the string to encode.
     * @return the encoded String.
     */
    private static String encodeWord(String str, String charset) throws UnsupportedEncodingException {
        // A null charset, or one matching table entry 6 or 8, returns the text as it is; any other
        // charset produces a Base64 "B" word.
        StringBuffer result = new StringBuffer();
        if (charset == null) {
            result.append(str);
        }
        else if (charset.equalsIgnoreCase(strings[8])) {
            result.append(str);
        }
        else if (charset.equalsIgnoreCase(strings[6])) {
            result.append(str);
        }
        else {
            Base64Codec base64 = new  Base64Codec();
            result.append("=?");
            result.append(charset);
            result.append("?B?");
            // getBytes throws UnsupportedEncodingException for an unknown charset name, and this
            // method passes it on to its caller.
            char[] enc = base64.encode(str.getBytes(charset));
            result.append(new String(enc));
            result.append("?=");
        }

        return result.toString();
    }

    public static String decodeWords(String str) {
        // replaceAll treats table entry 0 as a regular expression. Later replacements are made in
        // this altered copy, while the candidate spans are cut from the unaltered input.
        String result = new String(str.replaceAll(strings[0], strings[3]));

        Vector start = findStartMarkers(str);
        Vector end = findEndMarkers(str);
        int prev = 0;
        // Case-insensitive, so both "B"/"Q" and "b"/"q" match. The charset may not contain '?',
        // and the payload may be empty.
        Pattern wordPattern = Pattern.compile("=\\?[^?]+\\?[bq]\\?[^?]*\\?=", Pattern.CASE_INSENSITIVE);
        Pattern altWordPattern = Pattern.compile(strings[1], Pattern.CASE_INSENSITIVE);

        // Tries each start marker against each end marker. For "=?x?B?QQ==?=", the start markers
        // are 0 and 9 and the only end marker is 10. The pair (0, 10) spans the whole word, while
        // (9, 10) is only 1 apart and is skipped.
        for (int i = 0; i < start.size(); i++) {
            int s = ((Integer) start.get(i)).intValue();
            for (int j = 0; j < end.size(); j++) {
                int e = ((Integer) end.get(j)).intValue();
                // The end marker must lie at least seven characters after the start marker.
                if (e < s || e - s < 7) {
                    continue;
                }

                // e + 2 includes the two characters of the closing "?=".
                String ss = str.substring(s, e + 2);
                // skip words that start inside an already decoded one
                if (s < prev) {
                    continue;
                }
                if (wordPattern.matcher(ss).matches()) {
                    // Records the end of the decoded word so that later start markers falling
                    // before it are skipped.
                    prev = e;
                    result = result.replace(ss, decodeWord(ss));
                } else if (altWordPattern.matcher(ss).matches()) {
                    prev = e;
                    result = result.replace(ss, decodeWord(ss));
                }
            }
        }

        return result;
    }

    /**
     * Returns the index of each "?=" in ascending order, as Integer objects. The next search
     * begins two characters later, so "?=?=" yields 0 and 2. A string without the marker yields an
     * empty Vector.
     */
    private static Vector findEndMarkers(String str) {
        String s = "?=";
        Vector result = new Vector();
        int i = str.indexOf(s);
        for (; i < str.length(); ) {
            if (i == -1) {
                break;
            }
            int j = str.indexOf(s, i + s.length());
            result.add(new Integer(i));
            i = j;
        }

        return result;
    }

    /**
     * Same scan as findEndMarkers, but for "=?"; the results are likewise in ascending order.
     */
    private static Vector findStartMarkers(String str) {
        String s = "=?";
        Vector result = new Vector();
        int i = str.indexOf(s);
        for (; i < str.length(); ) {
            if (i == -1) {
                break;
            }
            int j = str.indexOf(s, i + s.length());
            result.add(new Integer(i));
            i = j;
        }
        return result;
    }

    /**
     * The fields are found by position. For "=?x?B?QQ==?=", start is 2 and mid is 3, which gives
     * charset "x", encoding "B" at index 4, and code "QQ==" from 6 up to the "?=" at 10. This
     * parsing runs outside the try, so a string without this shape throws a
     * StringIndexOutOfBoundsException.
     */
    public static String decodeWord(String str) {
        byte[] decode = null;
        int start = str.indexOf("?") + 1;
        int mid = str.indexOf("?", start);
        int encodingIndex = mid + 1;
        int codeStart = encodingIndex + 2;
        int codeEnd = str.indexOf("?=", codeStart);
        String charset = str.substring(start, mid);
        String encoding = str.substring(encodingIndex, encodingIndex + 1);
        String code = str.substring(codeStart, codeEnd);

        // The codec is chosen by CodecFactory from the single encoding letter.
        Codec enc = CodecFactory.create(encoding);
        // For a LenientBase64Codec, each underscore in the payload is replaced by table entry 9
        // before decoding.
        if (enc instanceof LenientBase64Codec) {
            if (code.indexOf("") != -1) {
				char[] codes = code.toCharArray();
		        StringBuffer fixed = new StringBuffer();
		        for (int i = 0; i < codes.length; i++) {
		            if (codes[i] == '_') {
		                fixed.append(strings[9]);
		            } else {
		                fixed.append(codes[i]);
		            }
		        }

		        code = fixed.toString();
			}
		}

        // If no codec was created, decode stays null and the String constructor throws; that
        // exception is caught here. Any decoding error or unknown charset likewise returns the
        // input word unchanged.
        try {
            if (enc != null) {
                decode = enc.decode(code.toCharArray());
            }
            return new String(decode, charset);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Unlike decodeWord, an unknown charset here surfaces as UnsupportedEncodingException from the
     * final constructor instead of being caught.
     */
    public static String decodeLeadingWord(String str) throws UnsupportedEncodingException {
        byte[] decode = null;
        String gt = strings[7];
        // The input must contain table entry 7; otherwise startTab is -1 and the substring below
        // throws.
        int startTab = str.indexOf(gt);
        int endTab = str.indexOf(strings[4], startTab) + 2;
        try {
            // Extends endTab to each later occurrence of table entry 4 until the character at
            // endTab is whitespace. When no further occurrence exists, the last found end is kept.
            while (!Character.isWhitespace(str.charAt(endTab))) {
                int oldEndTab = endTab;
                endTab = str.indexOf(strings[4], endTab);
                if (endTab == -1) {
                    endTab = oldEndTab;
                    break;
                }
                endTab += 2;
            }
        } catch (IndexOutOfBoundsException e) {
            // the end of the string was reached
        }
        // Narrows the input to the span between the two markers. Every later index, and the string
        // returned when decoding fails, refers to this span.
        str = str.substring(startTab, endTab);
        int start = str.indexOf("") + 1;
        int mid = str.indexOf("", start);
        int encodingIndex = mid + 1;
        int codeStart = encodingIndex + 2;
        int codeEnd = str.indexOf(strings[4], codeStart);
        String charset = str.substring(start, mid);
        String encoding = str.substring(encodingIndex, encodingIndex + 1);
        String code = str.substring(codeStart, codeEnd);

        // The codec is chosen and the underscores are rewritten in the same way as in decodeWord.
        Codec enc = CodecFactory.create(encoding);
        if (enc instanceof LenientBase64Codec) {
            if (code.indexOf("") != -1) {
                char[] codes = code.toCharArray();
                StringBuffer fixed = new StringBuffer();
                for (int i = 0; i < codes.length; i++) {
                    if (codes[i] == '_') {
                        fixed.append(strings[9]);
                    } else {
                        fixed.append(codes[i]);
                    }
                }

                code = fixed.toString();
            }
        }

        // A decoding exception is swallowed, which leaves decode null just as a missing codec
        // does.
        if (enc != null) {
            try {
                decode = enc.decode(code.toCharArray());
            } catch (Exception e) {
                // decode stays null
            }
        }
        if (decode == null) {
            // not decoded: the word stays as it came, as decodeWord leaves it
            return str;
        }
        return new String(decode, charset);
    }
}
