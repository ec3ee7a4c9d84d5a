/*
 * Represents a MIME entity as an ordered list of headers, a body and a vector of child MimeMessage
 * parts. The byte-array constructor splits raw input into header text and content. parseHeaders
 * turns the header text into ParameterizedHeader objects, joining continuation lines, and
 * parseMultipart cuts the content on the boundary parameter, building one nested MimeMessage per
 * part. toBytes runs the other way: it returns the original input unchanged until a mutator sets
 * modified, and otherwise writes the headers, the body encoded by the codec named in a header, and
 * each part between boundary lines. Most methods copy the static tick counter into a local and
 * branch on whether it is zero; the comments below describe the zero case.
 */
package com.elrorio.inet.mime;

import com.elrorio.files.ByteStringBuilder;
import com.elrorio.files.ByteTokenizer;
import com.elrorio.files.LicenseCheck;
import com.elrorio.files.Checks;
import com.elrorio.inet.codec.Base64UrlCodec;
import com.elrorio.inet.codec.Codec;
import com.elrorio.inet.codec.CodecFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Default Java serialization applies to the instance fields; the static tick and strings are not
 * part of the serialized state. Header lookups go through headerMap, while output order comes from
 * headers.
 */
public class MimeMessage implements HeaderContainer, Serializable {
    /**
     * Unencoded content set by setBody, setText, setTextCharset, readFile or setFile; toBytes
     * encodes it with the codec named by the content-encoding header before writing it.
     */
    protected byte[] body;
    /**
     * Content as it appeared in parsed input, still transfer-encoded. Every body mutator sets it
     * back to null, so getRawBody and getDecodedBody fall back to body once the content has been
     * replaced.
     */
    protected byte[] encodedBody;
    /**
     * The exact byte array passed to the parsing constructor; toBytes hands back this same array,
     * not a copy, for as long as modified stays false.
     */
    protected byte[] data;
    /**
     * Cached type string, written by setContentType, addPart and by addHeader when the header name
     * matches strings[0]; setHeader replacing an existing header in place does not update it.
     */
    protected String contentType;
    protected String comment;
    /**
     * ParameterizedHeader objects in output order; addHeader appends without replacing, so the
     * same name can occur more than once here.
     */
    protected Vector headers;
    /**
     * Child MimeMessage parts in output order; toBytes serializes each one recursively between
     * boundary lines.
     */
    protected Vector parts;
    /**
     * Maps a lower-cased header name to the most recently added or set header of that name; only
     * one header per name is reachable through it.
     */
    protected Hashtable headerMap;
    /**
     * Set to true by every mutator and reset by the parsing constructor once parsing ends; while
     * it is false and data is present, toBytes skips serialization.
     */
    protected boolean modified;
    /**
     * Stored by setFile and returned by getFile only; toBytes and readFile never read this field.
     */
    private File file;
    /**
     * Shared across all instances; the no-argument constructor increments it when Checks.enabled
     * is set, and each method reads it once at entry to pick its branches.
     */
    public static int tick;
    /**
     * Twenty-one constants filled in by the static initializer and referenced by index. By usage,
     * strings[1] is passed as a charset name, strings[3] and strings[2] as header names, and
     * strings[4] and strings[9] as parameter names.
     */
    private static final String[] strings;

    // Decodes the XOR-obfuscated string table.
    static {
        // One slot per constant; each of the 21 blocks below fills the next index in turn, from 0
        // to 20.
        String[] decoded = new String[21];
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] chars1 = chars;

        // Each character is XORed in place with a key picked by its position modulo 5, so the five
        // keys repeat in a cycle along the string; applying the same XOR again restores the input.
        for (int i = 0; (length = length) > i; i++) {
            char[] chars2 = chars1;
            int index = i;
            char ch = chars2[index];
            int key;

            switch (i % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars2[index] = (char) (ch ^ key);
        }

        // intern() returns the JVM's pooled instance, so the table entry is identical to any equal
        // string literal elsewhere.
        String s1 = new String(chars1).intern();
        decoded[0] = s1;
        char[] chars2 = "".toCharArray();
        int length1 = chars2.length;
        char[] chars3 = chars2;

        // The same five-key cycle, restarting at position 0, is applied to each remaining
        // constant; only the target index changes from block to block.
        for (int i1 = 0; (length1 = length1) > i1; i1++) {
            char[] chars4 = chars3;
            int index = i1;
            char ch = chars4[index];
            int key;

            switch (i1 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars4[index] = (char) (ch ^ key);
        }

        String s2 = new String(chars3).intern();
        decoded[1] = s2;
        char[] chars4 = "".toCharArray();
        int length2 = chars4.length;
        char[] chars5 = chars4;

        for (int i2 = 0; (length2 = length2) > i2; i2++) {
            char[] chars6 = chars5;
            int index = i2;
            char ch = chars6[index];
            int key;

            switch (i2 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars6[index] = (char) (ch ^ key);
        }

        String s3 = new String(chars5).intern();
        decoded[2] = s3;
        char[] chars6 = "".toCharArray();
        int length3 = chars6.length;
        char[] chars7 = chars6;

        for (int i3 = 0; (length3 = length3) > i3; i3++) {
            char[] chars8 = chars7;
            int index = i3;
            char ch = chars8[index];
            int key;

            switch (i3 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars8[index] = (char) (ch ^ key);
        }

        String s4 = new String(chars7).intern();
        decoded[3] = s4;
        char[] chars8 = "".toCharArray();
        int length4 = chars8.length;
        char[] chars9 = chars8;

        for (int i4 = 0; (length4 = length4) > i4; i4++) {
            char[] chars10 = chars9;
            int index = i4;
            char ch = chars10[index];
            int key;

            switch (i4 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars10[index] = (char) (ch ^ key);
        }

        String s5 = new String(chars9).intern();
        decoded[4] = s5;
        char[] chars10 = "".toCharArray();
        int length5 = chars10.length;
        char[] chars11 = chars10;

        for (int i5 = 0; (length5 = length5) > i5; i5++) {
            char[] chars12 = chars11;
            int index = i5;
            char ch = chars12[index];
            int key;

            switch (i5 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars12[index] = (char) (ch ^ key);
        }

        String s6 = new String(chars11).intern();
        decoded[5] = s6;
        char[] chars12 = "".toCharArray();
        int length6 = chars12.length;
        char[] chars13 = chars12;

        for (int i6 = 0; (length6 = length6) > i6; i6++) {
            char[] chars14 = chars13;
            int index = i6;
            char ch = chars14[index];
            int key;

            switch (i6 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars14[index] = (char) (ch ^ key);
        }

        String s7 = new String(chars13).intern();
        decoded[6] = s7;
        char[] chars14 = "".toCharArray();
        int length7 = chars14.length;
        char[] chars15 = chars14;

        for (int i7 = 0; (length7 = length7) > i7; i7++) {
            char[] chars16 = chars15;
            int index = i7;
            char ch = chars16[index];
            int key;

            switch (i7 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars16[index] = (char) (ch ^ key);
        }

        String s8 = new String(chars15).intern();
        decoded[7] = s8;
        char[] chars16 = "".toCharArray();
        int length8 = chars16.length;
        char[] chars17 = chars16;

        for (int i8 = 0; (length8 = length8) > i8; i8++) {
            char[] chars18 = chars17;
            int index = i8;
            char ch = chars18[index];
            int key;

            switch (i8 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars18[index] = (char) (ch ^ key);
        }

        String s9 = new String(chars17).intern();
        decoded[8] = s9;
        char[] chars18 = "".toCharArray();
        int length9 = chars18.length;
        char[] chars19 = chars18;

        for (int i9 = 0; (length9 = length9) > i9; i9++) {
            char[] chars20 = chars19;
            int index = i9;
            char ch = chars20[index];
            int key;

            switch (i9 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars20[index] = (char) (ch ^ key);
        }

        String s10 = new String(chars19).intern();
        decoded[9] = s10;
        char[] chars20 = "".toCharArray();
        int length10 = chars20.length;
        char[] chars21 = chars20;

        for (int i10 = 0; (length10 = length10) > i10; i10++) {
            char[] chars22 = chars21;
            int index = i10;
            char ch = chars22[index];
            int key;

            switch (i10 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars22[index] = (char) (ch ^ key);
        }

        String s11 = new String(chars21).intern();
        decoded[10] = s11;
        char[] chars22 = "".toCharArray();
        int length11 = chars22.length;
        char[] chars23 = chars22;

        for (int i11 = 0; (length11 = length11) > i11; i11++) {
            char[] chars24 = chars23;
            int index = i11;
            char ch = chars24[index];
            int key;

            switch (i11 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars24[index] = (char) (ch ^ key);
        }

        String s12 = new String(chars23).intern();
        decoded[11] = s12;
        char[] chars24 = "".toCharArray();
        int length12 = chars24.length;
        char[] chars25 = chars24;

        for (int i12 = 0; (length12 = length12) > i12; i12++) {
            char[] chars26 = chars25;
            int index = i12;
            char ch = chars26[index];
            int key;

            switch (i12 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars26[index] = (char) (ch ^ key);
        }

        String s13 = new String(chars25).intern();
        decoded[12] = s13;
        char[] chars26 = "".toCharArray();
        int length13 = chars26.length;
        char[] chars27 = chars26;

        for (int i13 = 0; (length13 = length13) > i13; i13++) {
            char[] chars28 = chars27;
            int index = i13;
            char ch = chars28[index];
            int key;

            switch (i13 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars28[index] = (char) (ch ^ key);
        }

        String s14 = new String(chars27).intern();
        decoded[13] = s14;
        char[] chars28 = "".toCharArray();
        int length14 = chars28.length;
        char[] chars29 = chars28;

        for (int i14 = 0; (length14 = length14) > i14; i14++) {
            char[] chars30 = chars29;
            int index = i14;
            char ch = chars30[index];
            int key;

            switch (i14 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars30[index] = (char) (ch ^ key);
        }

        String s15 = new String(chars29).intern();
        decoded[14] = s15;
        char[] chars30 = "".toCharArray();
        int length15 = chars30.length;
        char[] chars31 = chars30;

        for (int i15 = 0; (length15 = length15) > i15; i15++) {
            char[] chars32 = chars31;
            int index = i15;
            char ch = chars32[index];
            int key;

            switch (i15 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars32[index] = (char) (ch ^ key);
        }

        String s16 = new String(chars31).intern();
        decoded[15] = s16;
        char[] chars32 = "".toCharArray();
        int length16 = chars32.length;
        char[] chars33 = chars32;

        for (int i16 = 0; (length16 = length16) > i16; i16++) {
            char[] chars34 = chars33;
            int index = i16;
            char ch = chars34[index];
            int key;

            switch (i16 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars34[index] = (char) (ch ^ key);
        }

        String s17 = new String(chars33).intern();
        decoded[16] = s17;
        char[] chars34 = "".toCharArray();
        int length17 = chars34.length;
        char[] chars35 = chars34;

        for (int i17 = 0; (length17 = length17) > i17; i17++) {
            char[] chars36 = chars35;
            int index = i17;
            char ch = chars36[index];
            int key;

            switch (i17 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars36[index] = (char) (ch ^ key);
        }

        String s18 = new String(chars35).intern();
        decoded[17] = s18;
        char[] chars36 = "".toCharArray();
        int length18 = chars36.length;
        char[] chars37 = chars36;

        for (int i18 = 0; (length18 = length18) > i18; i18++) {
            char[] chars38 = chars37;
            int index = i18;
            char ch = chars38[index];
            int key;

            switch (i18 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars38[index] = (char) (ch ^ key);
        }

        String s19 = new String(chars37).intern();
        decoded[18] = s19;
        char[] chars38 = "".toCharArray();
        int length19 = chars38.length;
        char[] chars39 = chars38;

        for (int i19 = 0; (length19 = length19) > i19; i19++) {
            char[] chars40 = chars39;
            int index = i19;
            char ch = chars40[index];
            int key;

            switch (i19 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars40[index] = (char) (ch ^ key);
        }

        String s20 = new String(chars39).intern();
        decoded[19] = s20;
        char[] chars40 = "".toCharArray();
        int length20 = chars40.length;
        char[] chars41 = chars40;

        for (int i20 = 0; (length20 = length20) > i20; i20++) {
            char[] chars42 = chars41;
            int index = i20;
            char ch = chars42[index];
            int key;

            switch (i20 % 5) {
                case 0:
                    key = 81;
                    break;

                case 1:
                    key = 37;
                    break;

                case 2:
                    key = 116;
                    break;

                case 3:
                    key = 2;
                    break;

                default:
                    key = 5;
            }

            chars42[index] = (char) (ch ^ key);
        }

        String s21 = new String(chars41).intern();
        decoded[20] = s21;
        // Assigned only after every slot is filled; static initialization finishes before any
        // constructor or method of the class can read the table.
        strings = decoded;
    }

    /**
     * Creates an empty message. When tick is zero it runs LicenseCheck and throws a
     * RuntimeException carrying the check's message if the check is not valid. When Checks.enabled
     * is set it increments tick, so later constructions skip the check.
     */
    public MimeMessage() {
        // The local copy decides the branch below, and its incremented value is written back to
        // the static at the end.
        int tick = this.tick;
        body = null;
        encodedBody = null;
        data = null;
        contentType = null;
        comment = null;
        headers = new Vector();
        parts = new Vector();
        headerMap = new Hashtable();
        modified = false;
        file = null;
        // Constructed on every call, although isValid is consulted only on the tick-zero path.
        LicenseCheck licenseCheck = new LicenseCheck();

        if (tick == 0) {
            if (!licenseCheck.isValid()) {
                throw new RuntimeException(licenseCheck.getMessage());
            }

            // Replaces the two vectors created a few lines above with fresh empty ones, so the
            // object ends up in the same state either way.
            headers = new Vector();
            parts = new Vector();
        }

        // If Checks.enabled is false, tick keeps its value and every later construction repeats
        // the license check.
        if (Checks.enabled) {
            tick++;
            this.tick = tick;
        }
    }

    /**
     * Parses a complete message from raw bytes. Unlike the no-argument constructor it neither runs
     * LicenseCheck nor advances tick. Any exception during parsing is swallowed, so the object
     * keeps whatever headers and parts were added before the failure.
     */
    public MimeMessage(byte[] data) throws HeaderException {
        int tick = this.tick;
        body = null;
        encodedBody = null;
        this.data = null;
        contentType = null;
        comment = null;
        headers = new Vector();
        parts = new Vector();
        headerMap = new Hashtable();
        modified = false;
        file = null;
        // Kept so that toBytes can return the input unchanged until something modifies the
        // message.
        this.data = data;
        l1:
        {
            try {
                // Wraps the input for searching and substring extraction; tmpBytes collects header
                // text and tmpParts collects content.
                ByteStringBuilder dataTok = new ByteStringBuilder(data);
                int inBody = 0;
                int result = 0;
                ByteStringBuilder tmpBytes = new ByteStringBuilder();
                ByteStringBuilder tmpParts = new ByteStringBuilder();
                // When the byte sequence of strings[18] occurs, the bytes before it become header
                // text and the bytes from four past its start become content; for example, a match
                // at 120 puts bytes 0 to 119 into headers and bytes from 124 on into content.
                int pos = dataTok.indexOf(strings[18].getBytes());
                l2:
                {
                    l3:
                    {
                        // A match skips the line-by-line classification entirely and goes straight
                        // to parsing; no match (pos of -1) falls through to it.
                        if (tick == 0) {
                            if (pos == -1) {
                                break l3;
                            }

                            tmpBytes.append(dataTok.substring(0, pos));
                            tmpParts.append(dataTok.substring(pos + 4));
                        }

                        if (tick == 0) {
                            break l2;
                        }
                    }

                    // No header/body separator found: classify the data line by line.
                    ByteTokenizer tokenizer = new ByteTokenizer(dataTok, strings[15].getBytes(), true, false);

                    while (tokenizer.hasMoreElements()) {
                        ByteStringBuilder line = (ByteStringBuilder) tokenizer.nextElement();

                        if (tick != 0) {
                            break l1;
                        }

                        l5:
                        {
                            l6:
                            {
                                if (tick == 0) {
                                    l7:
                                    {
                                        // While still in headers, a line whose first byte is a
                                        // space (32) or a tab (9) is a continuation line; it is
                                        // appended to the header text followed by strings[15].
                                        if (inBody == 0) {
                                            ByteStringBuilder target = line;

                                            if (tick == 0) {
                                                // indexOf returns -1 for an empty line, so an empty
                                                // line is not a continuation; it falls through to
                                                // the colon test below.
                                                if (target.indexOf((byte) 32) != 0) {
                                                    result = line.indexOf((byte) 9);

                                                    if (tick != 0) {
                                                        break l6;
                                                    }

                                                    if (result != 0) {
                                                        break l7;
                                                    }
                                                }

                                                // target switches to tmpBytes so that the separator
                                                // appended next goes after the continuation line in
                                                // the header text.
                                                tmpBytes.append(line);
                                                target = tmpBytes;
                                            }

                                            target.append(strings[15].getBytes());

                                            if (tick == 0) {
                                                break l5;
                                            }
                                        }
                                    }

                                    // Reached for any line that is not a continuation; once inBody
                                    // is 1, this carries 1 forward and the line goes to content.
                                    result = inBody;
                                }
                            }

                            if (tick == 0) {
                                // A line containing a colon (58) anywhere counts as a header. A
                                // line without one, including an empty line, switches to content
                                // and is itself kept as content. For example, lines "Subject: hi",
                                // " there", "hello", "X: y" put the first two in headers and the
                                // last two in content.
                                if (result == 0) {
                                    result = line.indexOf((byte) 58);

                                    if (tick == 0) {
                                        if (result != -1) {
                                            tmpBytes.append(line);
                                            tmpBytes.append(strings[15].getBytes());

                                            if (tick == 0) {
                                                break l5;
                                            }
                                        }

                                        result = 1;
                                    }
                                } else {
                                    result = 1;
                                }
                            }

                            // From here on every line, with or without a colon, is appended to
                            // tmpParts followed by strings[15].
                            inBody = result;
                            tmpParts.append(line);
                            tmpParts.append(strings[15].getBytes());
                        }

                        if (tick != 0) {
                            break;
                        }
                    }
                }

                // Headers must be parsed first, because parseMultipart reads the content-type
                // header and its boundary parameter from the headers just added.
                parseHeaders(tmpBytes);
                parseMultipart(tmpParts);
            } catch (Exception ex) {
                modified = false;
                return;
            } finally {
                // addHeader and addPart set modified during parsing; resetting it here on every
                // path keeps a freshly parsed message returning its original bytes from toBytes.
                modified = false;
            }

            return;
        }

        modified = false;
    }

    /**
     * Serializes the message. Unmodified parsed input comes back as the original array. Otherwise
     * the output is built from the headers, the body or encodedBody, and the recursively
     * serialized parts, each part preceded by strings[14], the boundary and strings[15], and the
     * list closed by strings[14], the boundary and strings[14].
     */
    public byte[] toBytes() throws HeaderException {
        int tick = this.tick;
        MimeMessage message = this;

        l1:
        {
            // A null data, as in a message built with the no-argument constructor, or a true
            // modified flag both lead to full serialization.
            if (tick == 0) {
                if (message.data == null) {
                    break l1;
                }

                message = this;
            }

            if (tick != 0) {
                return message.data;
            }

            if (!message.modified) {
                message = this;
                return message.data;
            }
        }

        // Each header is written as its toString text followed by strings[15], encoded with the
        // charset strings[1].
        try {
            ByteStringBuilder out = new ByteStringBuilder();
            int i = 0;

            while (true) {
                byte[] bytes;

                l3:
                {
                    if (i < headers.size()) {
                        out.append((
                                (ParameterizedHeader) headers.elementAt(i)).toString(), strings[1]);
                        out.append(strings[15], strings[1]);
                        ++i;

                        if (tick != 0) {
                            bytes = this.encodedBody;
                            break l3;
                        }

                        if (tick == 0) {
                            continue;
                        }
                    }

                    // Reached once every header has been written; what follows depends on whether
                    // body is null, empty or has content.
                    bytes = this.body;

                    if (tick == 0) {
                        if (bytes != null) {
                            bytes = this.body;

                            if (tick == 0) {
                                // A non-empty body has priority over encodedBody; encodedBody is
                                // not written on this path.
                                if (bytes.length > 0) {
                                    out.append(strings[15], strings[1]);
                                    // The codec comes from the current content-encoding header
                                    // value; when CodecFactory returns null, the body bytes are
                                    // copied through unencoded.
                                    Codec codec1 = CodecFactory.create(this.getContentEncoding());
                                    Codec codec2 = codec1;
                                    int count;

                                    l4:
                                    {
                                        l5:
                                        {
                                            if (tick == 0) {
                                                if (codec2 == null) {
                                                    out.append(this.body);
                                                    break l5;
                                                }

                                                codec2 = codec1;
                                            }

                                            char[] chars = codec2.encode(this.body);
                                            // Only Base64UrlCodec output is wrapped into lines;
                                            // any other codec's output is written as one run
                                            // through the strings[1] charset.
                                            int wrap = codec1 instanceof Base64UrlCodec ? 1
                                                    : 0;

                                            l6:
                                            {
                                                l7:
                                                {
                                                    if (tick == 0) {
                                                        if (wrap == 0) {
                                                            break l7;
                                                        }

                                                        wrap = 0;
                                                    }

                                                    // A '\n' goes before every character whose index is
                                                    // a positive multiple of 64. For example, 150
                                                    // encoded characters become lines of 64, 64 and 22
                                                    // characters joined by two newlines.
                                                    int index = wrap;

                                                    // Break the encoded output into 64-character lines.
                                                    while (index < chars.length) {
                                                        count = index % 64;

                                                        if (tick != 0) {
                                                            break l4;
                                                        }

                                                        l9:
                                                        {
                                                            if (tick == 0) {
                                                                if (count != 0) {
                                                                    break l9;
                                                                }

                                                                count = index;
                                                            }

                                                            if (count > 0) {
                                                                out.append('\n');
                                                            }
                                                        }

                                                        out.append(chars[index]);
                                                        ++index;

                                                        if (tick != 0) {
                                                            break;
                                                        }
                                                    }

                                                    if (tick == 0) {
                                                        break l6;
                                                    }
                                                }

                                                out.append(new String(chars), strings[1]);
                                            }

                                            if (tick != 0) {
                                                out.append(this.body);
                                            }
                                        }

                                        // The count of parts decides whether one more strings[15]
                                        // follows the body before the boundary lines.
                                        count = this.parts.size();
                                    }

                                    if (tick == 0) {
                                        if (count > 0) {
                                            out.append(strings[15], strings[1]);
                                        }

                                        count = 0;
                                    }

                                    int partIndex = count;
                                    int current;

                                    while (true) {
                                        if (partIndex < this.parts.size()) {
                                            current = partIndex;

                                            if (tick != 0) {
                                                break;
                                            }

                                            Object element;
                                            l11:
                                            {
                                                // The first part gets one extra strings[15] before
                                                // its boundary line because a body was written
                                                // above; every later part gets one as well,
                                                // separating it from the previous part.
                                                if (current == 0) {
                                                    element = this.body;

                                                    if (tick != 0) {
                                                        break l11;
                                                    }

                                                    if (element != null) {
                                                        out.append(strings[15], strings[1]);

                                                        if (tick != 0) {
                                                            out.append(strings[15], strings[1]);
                                                        }
                                                    }
                                                } else {
                                                    out.append(strings[15], strings[1]);
                                                }

                                                // Each part is introduced by strings[14], the
                                                // boundary parameter and strings[15], in that order,
                                                // and getBoundary is re-read for every part.
                                                out.append(strings[14], strings[1]);
                                                out.append(this.getBoundary(), strings[1]);
                                                out.append(strings[15], strings[1]);
                                                element = this.parts.elementAt(partIndex);
                                            }

                                            // The nested call returns that part's original bytes
                                            // when it is unmodified and re-serializes it
                                            // otherwise.
                                            out.append(((MimeMessage) element).toBytes());
                                            ++partIndex;

                                            if (tick == 0) {
                                                continue;
                                            }
                                        }

                                        current = this.parts.size();
                                        break;
                                    }

                                    // The closing delimiter is written only when at least one part
                                    // exists; a message with no parts ends directly after its
                                    // body.
                                    if (current > 0) {
                                        out.append(strings[15], strings[1]);
                                        out.append(strings[14], strings[1]);
                                        out.append(this.getBoundary(), strings[1]);
                                        out.append(strings[14], strings[1]);
                                        out.append(strings[15], strings[1]);
                                    }
                                    break;
                                }

                                // An empty body, like a null one, falls back to encodedBody, which
                                // is written verbatim without passing through a codec.
                                out.append(strings[15], strings[1]);
                                bytes = this.encodedBody;
                            }
                        } else {
                            out.append(strings[15], strings[1]);
                            bytes = this.encodedBody;
                        }
                    }
                }

                int count;
                l12:
                {
                    // Without usable encodedBody content nothing is written for the body here, and
                    // the parts loop starts directly with the first boundary line.
                    if (tick == 0) {
                        if (bytes == null) {
                            count = 0;
                            break l12;
                        }

                        bytes = this.encodedBody;
                    }

                    count = bytes.length;

                    if (tick == 0) {
                        // After non-empty encodedBody, one strings[15] is added only if parts
                        // follow.
                        if (count > 0) {
                            out.append(this.encodedBody);
                            count = this.parts.size();

                            if (tick == 0) {
                                if (count > 0) {
                                    out.append(strings[15], strings[1]);
                                }

                                count = 0;
                            }
                        } else {
                            count = 0;
                        }
                    }
                }

                int partIndex = count;
                int current;

                while (true) {
                    if (partIndex < this.parts.size()) {
                        current = partIndex;

                        if (tick != 0) {
                            break;
                        }

                        // Here the first part has no leading strings[15]; only later parts are
                        // separated from the previous one.
                        if (current != 0) {
                            out.append(strings[15], strings[1]);
                        }

                        out.append(strings[14], strings[1]);
                        out.append(this.getBoundary(), strings[1]);
                        out.append(strings[15], strings[1]);
                        out.append((
                                        (MimeMessage) this.parts.elementAt(partIndex)).toBytes());
                        ++partIndex;

                        if (tick == 0) {
                            continue;
                        }
                    }

                    current = this.parts.size();
                    break;
                }

                // Same closing delimiter as on the body path, written only when parts exist.
                if (current > 0) {
                    out.append(strings[15], strings[1]);
                    out.append(strings[14], strings[1]);
                    out.append(this.getBoundary(), strings[1]);
                    out.append(strings[14], strings[1]);
                    out.append(strings[15], strings[1]);
                }
                break;
            }

            return out.toByteArray();
        } catch (UnsupportedEncodingException ex) {
            throw new HeaderException(strings[16], ex);
        }
    }

    /**
     * Splits content into a preamble and nested parts. When the content-type header is missing,
     * does not start with strings[13] (after lower-casing), or has no strings[4] parameter, the
     * whole content becomes encodedBody and no parts are created.
     */
    private void parseMultipart(ByteStringBuilder tmpParts) throws UnsupportedEncodingException, HeaderException {
        int tick = this.tick;
        // Reads headers that parseHeaders has already stored, which is why the constructor calls
        // it second.
        ParameterizedHeader header1 = this.getHeader(strings[3]);
        ParameterizedHeader header2 = header1;

        if (tick == 0) {
            if (header2 == null) {
                this.encodedBody = tmpParts.toByteArray();

                if (tick == 0) {
                    return;
                }
            }

            header2 = header1;
        }

        if (tick == 0) {
            if (!header2.getValue().toLowerCase().startsWith(strings[13])) {
                this.encodedBody = tmpParts.toByteArray();
                return;
            }

            header2 = header1;
        }

        HeaderParam param1 = header2.getParameter(strings[4]);

        if (tick == 0) {
            if (param1 == null) {
                this.encodedBody = tmpParts.toByteArray();
                return;
            }

            param1 = header1.getParameter(strings[4]);
        }

        HeaderParam param2 = param1;
        // The boundary value is trimmed and stripped of every double quote; for example, "\"abc\""
        // becomes abc. The token separator is strings[12], then the boundary, then strings[15].
        String separator = strings[12] + stripChar(param2.value.trim(), '"') + strings[15];
        // Finds the closing delimiter first in the strings[12] form and, if that is absent, in the
        // form that begins with strings[14].
        int end = tmpParts.indexOf(strings[12] + stripChar(param2.value.trim(), '"') + strings[14], strings[1]);
        int found = end;
        int missing = -1;

        if (tick == 0) {
            if (found == missing) {
                end = tmpParts.indexOf(strings[14] + stripChar(param2.value.trim(), '"') + strings[14], strings[1]);
            }

            found = end;
            missing = -1;
        }

        ByteStringBuilder bodyStr;

        // With no closing delimiter the whole content is split. Otherwise everything from the
        // closing delimiter on, including any trailing text, is dropped from the split.
        if (found == missing) {
            bodyStr = tmpParts.substring(0);

            if (tick != 0) {
                bodyStr = bodyStr.substring(0, end);
            }
        } else {
            bodyStr = tmpParts.substring(0, end);
        }

        ByteStringBuilder prefixed = bodyStr;
        l1:
        {
            // Content that begins with strings[14] is copied into a new builder with strings[15]
            // placed in front of it before tokenizing.
            if (tick == 0) {
                if (!prefixed.startsWith(strings[14], strings[1])) {
                    break l1;
                }

                prefixed = new ByteStringBuilder();
            }

            ByteStringBuilder bodyStr1 = prefixed;
            bodyStr1.append(strings[15], strings[1]);
            bodyStr1.append(bodyStr);
            bodyStr = bodyStr1;
        }

        // The separator is turned into bytes with the strings[1] charset, which is where
        // UnsupportedEncodingException can arise.
        ByteTokenizer tokenizer = new ByteTokenizer(bodyStr, separator.getBytes(strings[1]), true, false);
        ByteTokenizer tokenizer2 = tokenizer;

        if (tick == 0) {
            // The first token is the text before the first delimiter and becomes encodedBody. If
            // there is no token, encodedBody stays null.
            if (tokenizer2.hasMoreElements()) {
                tokenizer2 = tokenizer;
                this.encodedBody = tokenizer2.nextToken().toByteArray();
            }
        } else {
            this.encodedBody = tokenizer2.nextToken().toByteArray();
        }

        // Every further token is parsed by the byte-array constructor, so nested multipart content
        // is split recursively to any depth.
        while (tokenizer.hasMoreElements()) {
            ByteStringBuilder part = tokenizer.nextToken();
            // addPart sets modified and removes the strings[2] header from this message on each
            // call; the enclosing constructor resets modified afterwards.
            this.addPart(new MimeMessage(part.toByteArray()));

            if (tick != 0) {
                return;
            }

            if (tick != 0) {
                break;
            }
        }

        // On the tick-zero path the method ends here, so the assignment below is not executed.
        if (tick == 0) {
            return;
        }

        this.encodedBody = bodyStr.toByteArray();
    }

    /**
     * Turns header text into ParameterizedHeader objects. It splits on CR LF and joins each
     * continuation line, one starting with a space or tab, onto the previous line after dropping
     * that single leading character. For example, tokens "A: 1", " x", "B: 2" give headers "A: 1x"
     * and "B: 2".
     */
    private void parseHeaders(ByteStringBuilder tmpBytes) throws UnsupportedEncodingException, HeaderException {
        int tick = this.tick;
        byte[] crlf = new byte[]{13, 10};
        ByteTokenizer tokenizer = new ByteTokenizer(tmpBytes, crlf, true);
        // The first line is consumed before the loop, so hasMoreElements below reports whether a
        // second line exists.
        ByteStringBuilder line = tokenizer.nextToken();
        ByteStringBuilder buf = new ByteStringBuilder();
        boolean hasMoreElements = tokenizer.hasMoreElements();
        int phase;

        if (tick == 0) {
            // With only one line, the whole header text is parsed as a single header and added
            // only if parsing produced a name.
            if (!hasMoreElements) {
                ParameterizedHeader header = new ParameterizedHeader();
                header.parse(tmpBytes);
                hasMoreElements = header.hasName();

                if (tick == 0) {
                    if (!hasMoreElements) {
                        phase = 0;
                    } else {
                        this.addHeader(header);
                        phase = 0;
                    }
                } else {
                    phase = 1;
                }
            } else {
                phase = 0;
            }
        } else {
            phase = 1;
        }

        // phase 0 re-reads whether tokens remain and moves to phase 1, which processes one logical
        // header per pass or returns when nothing is left.
        while (true) {
            if (phase != 0) {
                if (hasMoreElements) {
                    int exhausted = 0;
                    // buf collects one logical header: the current line plus any continuation
                    // lines that follow it.
                    buf.append(line);
                    line = tokenizer.nextToken();
                    int status;

                    // Fold continuation lines (starting with a space or tab) into the current header.
                    while (true) {
                        l3:
                        {
                            // Space and tab are tested separately; in both cases substring(1)
                            // removes exactly that one character, and no separator is inserted
                            // between the joined pieces.
                            if (!line.startsWith(" ", strings[1])) {
                                status = line.startsWith("\t", strings[1]) ? 1 : 0;

                                if (tick == 0) {
                                    if (tick != 0) {
                                        break;
                                    }

                                    if (status == 0) {
                                        break l3;
                                    }

                                    buf.append(line.substring(1));
                                    status = tokenizer.hasMoreElements() ? 1 : 0;
                                }
                            } else {
                                buf.append(line.substring(1));
                                status = tokenizer.hasMoreElements() ? 1 : 0;
                            }

                            if (tick == 0) {
                                if (status != 0) {
                                    line = tokenizer.nextToken();

                                    if (tick == 0) {
                                        continue;
                                    }
                                }

                                status = 1;
                            }

                            // exhausted becomes 1 only when folding consumed the last token,
                            // meaning that line is already inside buf and must not be added again.
                            exhausted = status;
                        }

                        // A buf that is blank after trimming produces no header.
                        status = buf.toString().trim().length();
                        break;
                    }

                    if (tick == 0) {
                        if (status > 0) {
                            ParameterizedHeader header = new ParameterizedHeader();
                            header.parse(buf);
                            this.addHeader(header);
                        }

                        buf = new ByteStringBuilder();
                        // If tokens remain, line is the next header's first line and will start
                        // the next buf on the next pass.
                        status = tokenizer.hasMoreElements() ? 1 : 0;
                    }

                    l4:
                    {
                        if (tick == 0) {
                            if (status != 0) {
                                break l4;
                            }

                            status = exhausted;
                        }

                        // When the tokens ran out right after a non-continuation line, that line
                        // has not been added yet and is parsed here as the final header, without
                        // the blank check.
                        if (status == 0) {
                            buf.append(line);
                            ParameterizedHeader header = new ParameterizedHeader();
                            header.parse(buf);
                            this.addHeader(header);
                        }
                    }

                    if (tick != 0) {
                        return;
                    }

                    // Goes back through phase 0, which re-reads the tokenizer and, once it is
                    // empty, leads to the return.
                    phase = 0;
                    continue;
                }

                return;
            }

            hasMoreElements = tokenizer.hasMoreElements();
            phase = 1;
        }
    }

    /**
     * Returns s with every occurrence of toStrip removed, not just at the ends; for example,
     * "a\"b\"" with '"' yields ab. An empty s yields an empty string.
     */
    protected static String stripChar(String s, char toStrip) {
        int tick = MimeMessage.tick;
        int len = s.length();
        StringBuffer sb = new StringBuffer(len);
        int i = 0;
        String current;

        while (i < len) {
            current = s;

            if (tick != 0) {
                return current;
            }

            char ch = current.charAt(i);

            if (tick == 0) {
                // Characters are copied one at a time into a buffer sized to the input length,
                // skipping only those equal to toStrip.
                if (ch != toStrip) {
                    sb.append(ch);
                }

                ++i;
            }

            if (tick != 0) {
                break;
            }
        }

        current = sb.toString();
        return current;
    }

    /**
     * The cached field is updated under the lock, then a header named strings[3] is put in place
     * of any existing one, or appended, through setHeader.
     */
    public void setContentType(String type) throws HeaderException {
        synchronized (this) {
            contentType = type;
        }

        setHeader(new ParameterizedHeader(strings[3], type));
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the value of the strings[2] header, or null when no such header exists; toBytes
     * passes this value to CodecFactory.
     */
    public String getContentEncoding() {
        String encoding = null;
        ParameterizedHeader header1 = getHeader(strings[2]);
        ParameterizedHeader header2 = header1;

        if (tick == 0) {
            if (header2 == null) {
                return encoding;
            }

            header2 = header1;
        }

        encoding = header2.getValue();
        return encoding;
    }

    /**
     * Marks the message modified, records the file and sets body to the bytes of strings[5].
     * toBytes uses body and never reads file, so serialized content comes from these bytes until
     * setBody or readFile replaces them.
     */
    public void setFile(File fle) {
        modified = true;
        file = fle;
        body = strings[5].getBytes();
        encodedBody = null;
    }

    public File getFile() {
        return file;
    }

    /**
     * Encodes the text with the platform default charset and, unlike setTextCharset, leaves the
     * headers unchanged.
     */
    public void setText(String text) {
        synchronized (this) {
            setBody(text.getBytes());
        }
    }

    /**
     * Encodes text with the named charset and records that charset as parameter strings[9] of the
     * content-type header, but only when the header's lower-cased value starts with strings[7].
     */
    public void setTextCharset(String text, String charset) throws HeaderException {
        int tick = this.tick;

        synchronized (this) {
            modified = true;

            try {
                // modified is already true here, so a failing charset leaves body unchanged yet
                // still marks the message modified.
                body = text.getBytes(charset);
                encodedBody = null;
            } catch (UnsupportedEncodingException ex) {
                // The HeaderException message is strings[11], the charset name and strings[8]
                // joined, with the encoding exception as its cause.
                throw new HeaderException(strings[11] + charset + strings[8], ex);
            }

            ParameterizedHeader header1 = getHeader(strings[3]);
            ParameterizedHeader header2 = header1;

            if (tick == 0) {
                // With no content-type header, a new one with value strings[10] is created;
                // setHeader at the end stores it.
                if (header2 == null) {
                    header1 = new ParameterizedHeader(strings[3], strings[10]);
                }

                header2 = header1;
            }

            String type = header2.getValue().toLowerCase();
            l1:
            {
                if (tick == 0) {
                    // Any other type skips adding the charset parameter but still stores the
                    // header.
                    if (!type.startsWith(strings[7])) {
                        break l1;
                    }

                    type = charset;
                }

                if (type == null) {
                    header1.addParameter(new HeaderParam(strings[9], strings[6]));

                    if (tick == 0) {
                        break l1;
                    }
                }

                header1.addParameter(new HeaderParam(strings[9], charset));
            }

            // Replaces the first same-named header in place, or appends the header if none exists.
            setHeader(header1);
        }
    }

    /**
     * Stores the array reference as given and clears encodedBody, so reads and toBytes all work
     * from body from now on.
     */
    public void setBody(byte[] b) {
        synchronized (this) {
            modified = true;
            body = b;
            encodedBody = null;
        }
    }

    /**
     * Reads the whole file into body through setBody while holding the instance lock; the nested
     * synchronized call in setBody re-enters the same monitor. The file field is left unchanged.
     */
    public void readFile(File fle) throws IOException {
        int tick = this.tick;

        synchronized (this) {
            FileInputStream fin = new FileInputStream(fle);

            try {
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1, writing only the bytes actually
                // read from each chunk.
                byte[] buf = new byte[1024];

                while (true) {
                    int read;

                    if ((read = fin.read(buf)) != -1) {
                        tmpOut.write(buf, 0, read);

                        if (tick != 0) {
                            break;
                        }

                        if (tick == 0) {
                            continue;
                        }
                    }

                    // Called only after end of file, so a read error leaves body unchanged.
                    setBody(tmpOut.toByteArray());
                    break;
                }
            } catch (IOException ex) {
                throw ex;
            } finally {
                // Closes the stream on success and on failure; the IOException caught above is
                // rethrown unchanged.
                fin.close();
            }
        }
    }

    /**
     * Value of the named header, or null when getHeader finds none.
     */
    public String getHeaderValue(String name) {
        String value = null;
        ParameterizedHeader header1 = getHeader(name);
        ParameterizedHeader header2 = header1;

        if (tick == 0) {
            if (header2 == null) {
                return value;
            }

            header2 = header1;
        }

        value = header2.getValue();
        return value;
    }

    /**
     * Looks up a header by name without regard to case and returns null when none matches.
     */
    public ParameterizedHeader getHeader(String name) {
        int tick = this.tick;
        // The direct lookup relies on addHeader and setHeader storing keys lower-cased with the
        // same toLowerCase call.
        ParameterizedHeader header = (ParameterizedHeader) this.headerMap.get(name.toLowerCase());
        ParameterizedHeader header2 = header;

        if (tick == 0) {
            if (header2 == null) {
                // Fallback scan comparing every key with equalsIgnoreCase; it returns the first
                // match in the Hashtable's enumeration order.
                Enumeration e = this.headerMap.keys();

                do {
                    if (!e.hasMoreElements()) {
                        break;
                    }

                    String key = (String) e.nextElement();
                    Object candidate = key;

                    if (tick == 0) {
                        if (!((String) candidate).equalsIgnoreCase(name)) {
                            continue;
                        }

                        candidate = this.headerMap.get(key);
                    }

                    header = (ParameterizedHeader) candidate;

                    if (tick == 0) {
                        break;
                    }
                } while (tick == 0);
            }

            header2 = header;
        }

        return header2;
    }

    /**
     * Decodes the body to text using the strings[9] parameter of the content-type header as the
     * charset, or strings[17] when that parameter is missing. It returns an empty string when
     * there is no body or when decoding fails for any reason other than an unknown charset.
     */
    public String getBodyText() throws HeaderException {
        int tick = this.tick;
        String strBody = null;
        byte[] byteBody = null;

        try {
            String charset = null;
            ParameterizedHeader header1 = this.getHeader(strings[3]);
            ParameterizedHeader header2 = header1;
            l1:
            {
                if (tick == 0) {
                    if (header2 == null) {
                        break l1;
                    }

                    header2 = header1;
                }

                // Reached only when a content-type header exists; otherwise charset stays null and
                // the default below applies.
                HeaderParam param1 = header2.getParameter(strings[9]);
                HeaderParam param2 = param1;

                if (tick == 0) {
                    if (param2 != null) {
                        param2 = param1;
                        charset = param2.getValue();
                    }
                } else {
                    charset = param2.getValue();
                }
            }

            String name = charset;

            if (tick == 0) {
                if (name == null) {
                    name = strings[17];
                    charset = name;
                }
            } else {
                charset = name;
            }

            byteBody = this.getDecodedBody();

            if (byteBody != null) {
                // getDecodedBody returns null when neither encodedBody nor body is set, which
                // leaves strBody null.
                strBody = new String(byteBody, charset);
            }
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset name falls back to the platform default charset for the same
            // bytes.
            strBody = new String(byteBody);
        } catch (Exception ex) {
        }

        // Any other exception was swallowed above, so callers get an empty string rather than an
        // error.
        String result = strBody;

        if (tick == 0) {
            if (result == null) {
                strBody = "";
            }

            result = strBody;
        }

        return result;
    }

    /**
     * Returns encodedBody passed through the codec named by the strings[2] header, or encodedBody
     * itself when there is no header or CodecFactory returns null. When encodedBody is null it
     * returns body, which is already unencoded. Exceptions are printed and null is returned.
     */
    public byte[] getDecodedBody() throws HeaderException {
        int tick = this.tick;
        byte[] inBytes = null;

        try {
            byte[] raw = this.encodedBody;

            if (tick == 0) {
                if (raw != null) {
                    Codec codec1 = null;
                    ParameterizedHeader header1 = this.getHeader(strings[2]);
                    ParameterizedHeader header2 = header1;

                    if (tick == 0) {
                        if (header2 != null) {
                            header2 = header1;
                            // The codec is chosen anew on each call from the current header value,
                            // so changing that header changes how the same stored bytes decode.
                            codec1 = CodecFactory.create(header2.getValue());
                        }
                    } else {
                        codec1 = CodecFactory.create(header2.getValue());
                    }

                    if (codec1 != null) {
                        // encodedBody is read as text in the strings[1] charset and the resulting
                        // characters are handed to the codec's decode.
                        return codec1.decode(new String(this.encodedBody, strings[1]).toCharArray());
                    }

                    // Returned as the same array, not a copy.
                    return this.encodedBody;
                }

                raw = this.body;
            }

            inBytes = raw;
        } catch (UnsupportedEncodingException ex) {
            // Printed and swallowed; inBytes is still null here, so the method returns null.
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inBytes;
    }

    /**
     * Returns the stored content without decoding: encodedBody when present, otherwise body.
     */
    public byte[] getRawBody() {
        byte[] raw = this.encodedBody;

        if (tick == 0) {
            if (raw != null) {
                return this.encodedBody;
            }

            raw = this.body;
        }

        return raw;
    }

    /**
     * Reads the strings[4] parameter of the content-type header, trimmed, or returns null when the
     * header or the parameter is missing.
     */
    public String getBoundary() throws HeaderException {
        int tick = this.tick;
        String boundary = null;
        ParameterizedHeader header1 = this.getHeader(strings[3]);
        ParameterizedHeader header2 = header1;

        if (tick == 0) {
            if (header2 == null) {
                return boundary;
            }

            header2 = header1;
        }

        HeaderParam param1 = header2.getParameter(strings[4]);
        HeaderParam param2 = param1;

        if (tick == 0) {
            if (param2 == null) {
                return boundary;
            }

            param2 = param1;
        }

        boundary = param2.getValue().trim();
        return boundary;
    }

    /**
     * A decimal string for a random number in the range 0 inclusive to 1000 exclusive; for
     * example, 0.4371 multiplied by 1000 gives "437.1".
     */
    private String randomSuffix() {
        return Double.toString(Math.random() * 1000.0);
    }

    /**
     * Appends a part and marks the message modified. When no boundary is set yet, it creates one
     * and writes it into the content-type header. On every call it also removes the strings[2]
     * header.
     */
    public void addPart(MimeMessage msg) throws HeaderException {
        int tick = this.tick;

        synchronized (this) {
            this.modified = true;
            this.parts.addElement(msg);

            if (tick == 0) {
                if (this.getBoundary() == null) {
                    // The boundary is strings[20], then the current time in milliseconds, then
                    // randomSuffix; for example, strings[20] followed by "12345" and "437.1".
                    String boundary = new String(strings[20]) + Long.toString(System.currentTimeMillis()) + "" + this.randomSuffix();
                    ParameterizedHeader header1 = this.getHeader(strings[3]);
                    // Unless the existing content-type header's value starts with strings[13],
                    // this new header with value strings[19] replaces it, and any old value is
                    // dropped.
                    ParameterizedHeader header2 = new ParameterizedHeader(strings[3], strings[19]);
                    ParameterizedHeader header3 = header1;
                    l1:
                    {
                        if (tick == 0) {
                            if (header3 == null) {
                                break l1;
                            }

                            header3 = header1;
                        }

                        if (tick == 0) {
                            // An existing header whose value starts with strings[13] is reused as
                            // the same object, so its other parameters are kept and the boundary
                            // parameter is added to it.
                            if (header3.getValue().startsWith(strings[13])) {
                                header3 = header1;
                                header2 = header3;
                            }
                        } else {
                            header2 = header3;
                        }
                    }
                    header2.addParameter(new HeaderParam(strings[4], boundary));
                    this.setHeader(header2);
                    // The cached type is set to strings[19] even when the existing header was
                    // reused.
                    this.contentType = new String(strings[19]);
                }

                // This runs even when a boundary already existed, so parsing each nested part also
                // drops this header from the parent.
                this.removeHeader(strings[2]);
            }
        }
    }

    /**
     * Enumerates the live parts vector; parts added or removed during the enumeration affect it.
     */
    public Enumeration getParts() {
        return this.parts.elements();
    }

    /**
     * Vector.removeElementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size
     * minus 1.
     */
    public void removePart(int idx) {
        synchronized (this) {
            this.modified = true;
            this.parts.removeElementAt(idx);
        }
    }

    /**
     * The content-type header and its boundary stay in place; with no parts left, toBytes writes
     * no boundary lines.
     */
    public void clearParts() {
        synchronized (this) {
            this.modified = true;
            this.parts.clear();
        }
    }

    /**
     * Appends the header even if one with the same name exists, so both are written by toBytes
     * while headerMap points only at the newest.
     */
    public void addHeader(ParameterizedHeader header) {
        synchronized (this) {
            this.modified = true;
            String name = header.name.toLowerCase();

            if (tick == 0) {
                // The content-type cache is updated only when the lower-cased name equals
                // strings[0].
                if (name.equals(strings[0])) {
                    this.contentType = header.value;
                }

                this.headers.addElement(header);
                this.headerMap.put(header.getName().toLowerCase(), header);
            }
        }
    }

    /**
     * Replaces the first header with the same name, ignoring case, at its position in the list, or
     * appends the header through addHeader when there is none. Later duplicates of that name
     * remain in the list.
     */
    public void setHeader(ParameterizedHeader header) {
        int tick = this.tick;

        synchronized (this) {
            this.modified = true;
            int index = this.indexOfHeader(header.name);
            l1:
            {
                if (tick == 0) {
                    if (index != -1) {
                        this.headers.set(index, header);
                        break l1;
                    }

                    this.addHeader(header);
                }

                if (tick != 0) {
                    this.headers.set(index, header);
                }
            }
            // Repeats the map update that addHeader has already done on the append path, so the
            // map points at this header on both paths.
            this.headerMap.put(header.name.toLowerCase(), header);
        }
    }

    /**
     * Parses name and value into a new ParameterizedHeader and replaces or appends it through
     * setHeader.
     */
    public void setHeader(String headerName, String string) throws HeaderException {
        synchronized (this) {
            this.setHeader(new ParameterizedHeader(headerName, string));
        }
    }

    /**
     * Position of the first header whose name matches after lower-casing both sides, or -1 when no
     * header matches.
     */
    private int indexOfHeader(String name) {
        int tick = this.tick;
        int found = -1;
        int pos = 0;
        int equals;

        while (pos < this.headers.size()) {
            ParameterizedHeader head = (ParameterizedHeader) this.headers.elementAt(pos);

            if (tick == 0) {
                equals = head.name.toLowerCase().equals(name.toLowerCase()) ? 1 : 0;

                if (tick != 0) {
                    return equals;
                }

                if ((equals != 0)) {
                    found = pos;

                    if (tick == 0) {
                        break;
                    }
                }

                ++pos;
            }

            if (tick != 0) {
                break;
            }
        }

        equals = found;
        return equals;
    }

    /**
     * Always appends, unlike setHeader, so several headers of the same name can be built up this
     * way.
     */
    public void addHeaderValue(String headerName, String parameterizedString) throws HeaderException {
        this.addHeader(new ParameterizedHeader(headerName, parameterizedString));
    }

    /**
     * Removes every header with the given name, ignoring case, from both the list and the map. It
     * returns without touching modified when the map has no entry for the name.
     */
    public void removeHeader(String name) {
        int tick = this.tick;
        MimeMessage message = this;

        if (tick == 0) {
            if (!message.headerMap.containsKey(name.toLowerCase())) {
                return;
            }

            message = this;
        }

        message.modified = true;
        // Matching headers are collected first and removed afterwards, so removal does not shift
        // positions during the scan.
        Vector deleteIndices = new Vector();
        int i = 0;
        int equalsIgnoreCase;

        while (true) {
            if (i < this.headers.size()) {
                ParameterizedHeader head = (ParameterizedHeader) this.headers.elementAt(i);

                if (tick == 0) {
                    equalsIgnoreCase = head.getName().equalsIgnoreCase(name) ? 1 : 0;

                    if (tick != 0) {
                        break;
                    }

                    if (equalsIgnoreCase != 0) {
                        deleteIndices.add(head);
                    }

                    ++i;
                }

                if (tick == 0) {
                    continue;
                }
            }

            equalsIgnoreCase = 0;
            break;
        }

        int index = equalsIgnoreCase;

        do {
            if (index >= deleteIndices.size()) {
                break;
            }

            // Vector.remove removes the first element equal to the collected object, one entry per
            // collected header.
            this.headers.remove(deleteIndices.elementAt(index));
            ++index;
        } while (tick == 0);

        // The name key is removed from the map after the list is cleaned.
        this.headerMap.remove(name.toLowerCase());
    }

    /**
     * Enumerates the live headers vector in output order, duplicates included.
     */
    public Enumeration getHeaders() {
        return this.headers.elements();
    }

    /**
     * Collects the matching headers into a new vector in list order, so later changes to the
     * message do not affect the returned enumeration.
     */
    public Enumeration getHeaders(String headerName) {
        int tick = this.tick;
        Vector resultVector = new Vector();
        int i = 0;
        Vector headers;

        while (true) {
            if (i < this.headers.size()) {
                headers = this.headers;

                if (tick != 0) {
                    break;
                }

                ParameterizedHeader ph = (ParameterizedHeader) headers.elementAt(i);

                if (tick == 0) {
                    if (ph.getName().equalsIgnoreCase(headerName)) {
                        resultVector.addElement(ph);
                    }

                    ++i;
                }

                if (tick == 0) {
                    continue;
                }
            }

            headers = resultVector;
            break;
        }

        return headers.elements();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an out-of-range index; the
     * returned part is the stored object itself, so changes to it appear in this message's output.
     */
    public MimeMessage getPart(int idx) {
        return (MimeMessage) this.parts.elementAt(idx);
    }
}
