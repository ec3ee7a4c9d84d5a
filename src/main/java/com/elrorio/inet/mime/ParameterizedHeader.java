package com.elrorio.inet.mime;

import com.elrorio.files.ByteStringBuilder;
import com.elrorio.files.ByteTokenizer;
import com.elrorio.inet.parse.ParameterPair;
import com.elrorio.inet.parse.ParameterParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * The ParameterizedHeader class represents a Header that contains parameters.
 * <p/>
 * <pre>
 * Example:
 *     Content-Disposition: attachment; filename="PIMP_GOLD.CKV"
 *     Content-Type: text/plain; charset=US-ASCII
 * </pre>
 *
 */
public class ParameterizedHeader implements HeaderContainer, Serializable {

    private static final byte[] separator = new byte[]{
        (byte) ';'  // 0x3B
    };

    protected String name;
    protected String value;

    private java.util.Vector parameters = null;

    // Support for stopping MIME wrapping on headers
    private boolean folding = true;
    private static final String[] strings;

    static {
        String[] tmp = new String[21];
        {
            char[] buf0 = "".toCharArray();
            int len0 = buf0.length;
            for (int i0 = 0; (len0 = len0) > i0; i0++)
                buf0[i0] = (char) (buf0[i0] ^ new int[]{9, 26, 79, 118, 38}[i0 % 5]);
            tmp[0] = new String(buf0).intern();
        }
        {
            char[] buf1 = "".toCharArray();
            int len1 = buf1.length;
            for (int i1 = 0; (len1 = len1) > i1; i1++)
                buf1[i1] = (char) (buf1[i1] ^ new int[]{9, 26, 79, 118, 38}[i1 % 5]);
            tmp[1] = new String(buf1).intern();
        }
        {
            char[] buf2 = "".toCharArray();
            int len2 = buf2.length;
            for (int i2 = 0; (len2 = len2) > i2; i2++)
                buf2[i2] = (char) (buf2[i2] ^ new int[]{9, 26, 79, 118, 38}[i2 % 5]);
            tmp[2] = new String(buf2).intern();
        }
        {
            char[] buf3 = "".toCharArray();
            int len3 = buf3.length;
            for (int i3 = 0; (len3 = len3) > i3; i3++)
                buf3[i3] = (char) (buf3[i3] ^ new int[]{9, 26, 79, 118, 38}[i3 % 5]);
            tmp[3] = new String(buf3).intern();
        }
        {
            char[] buf4 = "".toCharArray();
            int len4 = buf4.length;
            for (int i4 = 0; (len4 = len4) > i4; i4++)
                buf4[i4] = (char) (buf4[i4] ^ new int[]{9, 26, 79, 118, 38}[i4 % 5]);
            tmp[4] = new String(buf4).intern();
        }
        {
            char[] buf5 = "".toCharArray();
            int len5 = buf5.length;
            for (int i5 = 0; (len5 = len5) > i5; i5++)
                buf5[i5] = (char) (buf5[i5] ^ new int[]{9, 26, 79, 118, 38}[i5 % 5]);
            tmp[5] = new String(buf5).intern();
        }
        {
            char[] buf6 = "".toCharArray();
            int len6 = buf6.length;
            for (int i6 = 0; (len6 = len6) > i6; i6++)
                buf6[i6] = (char) (buf6[i6] ^ new int[]{9, 26, 79, 118, 38}[i6 % 5]);
            tmp[6] = new String(buf6).intern();
        }
        {
            char[] buf7 = "".toCharArray();
            int len7 = buf7.length;
            for (int i7 = 0; (len7 = len7) > i7; i7++)
                buf7[i7] = (char) (buf7[i7] ^ new int[]{9, 26, 79, 118, 38}[i7 % 5]);
            tmp[7] = new String(buf7).intern();
        }
        {
            char[] buf8 = "".toCharArray();
            int len8 = buf8.length;
            for (int i8 = 0; (len8 = len8) > i8; i8++)
                buf8[i8] = (char) (buf8[i8] ^ new int[]{9, 26, 79, 118, 38}[i8 % 5]);
            tmp[8] = new String(buf8).intern();
        }
        {
            char[] buf9 = "".toCharArray();
            int len9 = buf9.length;
            for (int i9 = 0; (len9 = len9) > i9; i9++)
                buf9[i9] = (char) (buf9[i9] ^ new int[]{9, 26, 79, 118, 38}[i9 % 5]);
            tmp[9] = new String(buf9).intern();
        }
        {
            char[] buf10 = "".toCharArray();
            int len10 = buf10.length;
            for (int i10 = 0; (len10 = len10) > i10; i10++)
                buf10[i10] = (char) (buf10[i10] ^ new int[]{9, 26, 79, 118, 38}[i10 % 5]);
            tmp[10] = new String(buf10).intern();
        }
        {
            char[] buf11 = "".toCharArray();
            int len11 = buf11.length;
            for (int i11 = 0; (len11 = len11) > i11; i11++)
                buf11[i11] = (char) (buf11[i11] ^ new int[]{9, 26, 79, 118, 38}[i11 % 5]);
            tmp[11] = new String(buf11).intern();
        }
        {
            char[] buf12 = "".toCharArray();
            int len12 = buf12.length;
            for (int i12 = 0; (len12 = len12) > i12; i12++)
                buf12[i12] = (char) (buf12[i12] ^ new int[]{9, 26, 79, 118, 38}[i12 % 5]);
            tmp[12] = new String(buf12).intern();
        }
        {
            char[] buf13 = "".toCharArray();
            int len13 = buf13.length;
            for (int i13 = 0; (len13 = len13) > i13; i13++)
                buf13[i13] = (char) (buf13[i13] ^ new int[]{9, 26, 79, 118, 38}[i13 % 5]);
            tmp[13] = new String(buf13).intern();
        }
        {
            char[] buf14 = "".toCharArray();
            int len14 = buf14.length;
            for (int i14 = 0; (len14 = len14) > i14; i14++)
                buf14[i14] = (char) (buf14[i14] ^ new int[]{9, 26, 79, 118, 38}[i14 % 5]);
            tmp[14] = new String(buf14).intern();
        }
        {
            char[] buf15 = "".toCharArray();
            int len15 = buf15.length;
            for (int i15 = 0; (len15 = len15) > i15; i15++)
                buf15[i15] = (char) (buf15[i15] ^ new int[]{9, 26, 79, 118, 38}[i15 % 5]);
            tmp[15] = new String(buf15).intern();
        }
        {
            char[] buf16 = "".toCharArray();
            int len16 = buf16.length;
            for (int i16 = 0; (len16 = len16) > i16; i16++)
                buf16[i16] = (char) (buf16[i16] ^ new int[]{9, 26, 79, 118, 38}[i16 % 5]);
            tmp[16] = new String(buf16).intern();
        }
        {
            char[] buf17 = "".toCharArray();
            int len17 = buf17.length;
            for (int i17 = 0; (len17 = len17) > i17; i17++)
                buf17[i17] = (char) (buf17[i17] ^ new int[]{9, 26, 79, 118, 38}[i17 % 5]);
            tmp[17] = new String(buf17).intern();
        }
        {
            char[] buf18 = "".toCharArray();
            int len18 = buf18.length;
            for (int i18 = 0; (len18 = len18) > i18; i18++)
                buf18[i18] = (char) (buf18[i18] ^ new int[]{9, 26, 79, 118, 38}[i18 % 5]);
            tmp[18] = new String(buf18).intern();
        }
        {
            char[] buf19 = "".toCharArray();
            int len19 = buf19.length;
            for (int i19 = 0; (len19 = len19) > i19; i19++)
                buf19[i19] = (char) (buf19[i19] ^ new int[]{9, 26, 79, 118, 38}[i19 % 5]);
            tmp[19] = new String(buf19).intern();
        }
        {
            char[] buf20 = "".toCharArray();
            int len20 = buf20.length;
            for (int i20 = 0; (len20 = len20) > i20; i20++)
                buf20[i20] = (char) (buf20[i20] ^ new int[]{9, 26, 79, 118, 38}[i20 % 5]);
            tmp[20] = new String(buf20).intern();
        }
        strings = tmp;
    }

    /**
     * Creates a <code>ParameterizedHeader</code> with no name and value.
     *
     * @throws HeaderException If the header cannot be constructed.
     */
    public ParameterizedHeader() throws HeaderException {
        this("", "", strings[12]);
    }

    /**
     * Creates a <code>ParameterizedHeader</code> with name and value.
     *
     * @param name
     * @param value
     * @throws HeaderException If the header cannot be constructed.
     */
    public ParameterizedHeader(String name, String value) throws HeaderException {
        this(name, value, strings[12]);
    }

    /**
     * Creates a <code>ParameterizedHeader</code> with name, value, and charset. This is used
     * to encode the header with a specific character set.
     *
     * @param name    name of the Header.
     * @param value   value of the header.
     * @param charset character set to be used for encoding.
     * @throws HeaderException if the header encoding cannot be done.
     */
    public ParameterizedHeader(String name, String value, String charset) throws HeaderException {
        this.name = name;
        this.value = value;
        this.parameters = new java.util.Vector();

        try {
            this.value = encodeValue(name, value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new HeaderException(strings[0] + charset);
        }
    }

    /**
     * Creates a <code>ParameterizedHeader</code> from raw bytes.
     *
     * @param data raw data bytes.
     * @throws HeaderException if the header cannot be constructed.
     */
    public ParameterizedHeader(byte[] data) throws HeaderException {
        this();
        parse(data);
    }

    /**
     * encode the value
     *
     * @param name
     * @param value
     * @param charset
     * @return String the processed string.
     * @throws UnsupportedEncodingException
     */
    private String encodeValue(String name, String value, String charset)
        throws UnsupportedEncodingException {

        // these headers keep their value unencoded
        if (name.equalsIgnoreCase(strings[8]) ||
            name.equalsIgnoreCase(strings[1]) ||
            name.equalsIgnoreCase(strings[2]))
            return value;

        if (!(name.equalsIgnoreCase(strings[5]) ||
            name.equalsIgnoreCase(strings[4]) ||
            name.equalsIgnoreCase(strings[3]) ||
            name.equalsIgnoreCase(strings[6]))) {
            // encode the whole value
            return encodeWord(value, charset, name.length() + 2);
        } else {
            // encode the value part by part
            ParameterParser parser = new ParameterParser(value);
            int partCnt = 0;
            StringBuffer ret = new StringBuffer();
            for (Enumeration e = parser.getPairs(); e.hasMoreElements(); ) {
                partCnt++;
                ParameterPair part = (ParameterPair) e.nextElement();

                String key = part.getKey();
                String val = part.getValue();
                if (partCnt != 1)
                    ret.append(strings[7]);
                if (key == null || key.trim().length() == 0) {
                    // key is null, append value
                    ret.append(val);
                } else {
                    // not null, encode key and resend
                    StringBuffer buf = new StringBuffer();
                    key = key.trim();
                    val = val.trim();
                    // an already quoted key is encoded without its quotes
                    if (!key.startsWith("")) {
                        buf.append(encodeWord(key, charset, 0));
                    } else if (key.endsWith("")) {
                        buf.append("");
                        buf.append(encodeWord(key.substring(1, key.length() - 1),
                            charset, 0));
                        buf.append("");
                    } else
                        buf.append(encodeWord(key, charset, 0));
                    buf.append(strings[9] + val + "");
                    ret.append(buf.toString());
                }
            }
            return ret.toString();
        }
    }


    /**
     * Encodes a word. This is a wrapper to take account for a null value.
     *
     * @param value   a String value of the word.
     * @param charset charset to be used for encoding
     * @param limit   length already used on the line.
     * @return an encoded string.
     * @throws UnsupportedEncodingException if encoding is not supported.
     */
    private String encodeWord(String value, String charset, int limit) throws UnsupportedEncodingException {
        if (null == value) {
            value = "";
        }
        return EncodedWords.encodeLimited(value, charset, limit);
    }


    protected void parse(byte[] data) throws HeaderException {
        parse(new ByteStringBuilder(data));
    }

    /**
     * Parses the raw data representing the Header.
     * <p/>
     * Example:
     * <p/>
     * <pre>
     *  Content-Disposition: attachment; filename="PIMP_GOLD.CKV"
     *  </pre>
     *
     * @throws HeaderException If the header cannot be parsed.
     */
    protected void parse(ByteStringBuilder data) throws HeaderException {

        ByteStringBuilder hold = null;
        ByteStringBuilder masterData = new ByteStringBuilder(unfold(data.toString()).getBytes());

        try {
            int cut = masterData.indexOf((byte) ':');
            hold = masterData.substring(0, cut);
            ByteStringBuilder ret = masterData.substring(cut + 1);

            // skip the space in front of the value
            boolean p1 = ret.startsWith(" ", "ISO-8859-1");
            if (p1) {
                ret = ret.substring(1);
            }
            name = hold.toString("ISO-8859-1");
            p1 = name.toLowerCase().startsWith("content-type");
            p1 = p1 || name.toLowerCase().startsWith("content-disposition");
            if (!p1) {
                value = ret.toString("ISO-8859-1");
                return;
            }
            ByteTokenizer st = new ByteTokenizer(ret, separator);

            value = st.nextToken().toString("ISO-8859-1");

            while (st.hasMoreElements()) {
                ByteStringBuilder tok = st.nextToken();

                if (tok.toString().trim().length() == 0)
                    break;

                HeaderParam param = new HeaderParam();
                param.parse(tok);
                addParameter(param);
            }
        } catch (UnsupportedEncodingException e) {
            throw new HeaderException(strings[19]);
        } catch (Exception e1) {
            throw new HeaderException(strings[15] + e1, e1);
        }
    }

    /**
     * Returns the name of this Header.
     *
     * @return the name of this Header.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the value of this Header without any quotes.
     *
     * @return the value of this <code>Header</code> without any quotes.
     */
    public String getQuotedValue() {
        return MimeMessage.stripChar(getValue(), '"');
    }

    /**
     * Returns the value of this Header.
     *
     * @return the value of this Header.
     */
    public String getValue() {
        if (name.toLowerCase().equals(strings[17]) ||
            name.toLowerCase().equals(strings[16]))
            return value;
        else { //  checking if you need to decode
            return (value.indexOf(strings[20]) == -1) ? value :
                EncodedWords.decodeWords(value);
        }
    }

    /**
     * Sets the name of this Header.
     *
     * @param name the name of this Header.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value of this Header.
     *
     * @param value the value of this Header.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Adds a parameter to this Header.
     *
     * @param param A parameter (name/value pair) to add to this Header.
     * @see HeaderParam
     */
    public void addParameter(HeaderParam param) {
        int foundExisting = -1;

        for (int i = 0; i < parameters.size(); i++) {
            HeaderParam hold = (HeaderParam) parameters.elementAt(i);

            if (hold.name.toLowerCase().equals(param.name.toLowerCase())) {
                foundExisting = i;
            }
        }

        if (foundExisting != -1) {
            parameters.set(foundExisting, param);
        } else
            parameters.add(param);
    }

    /**
     * Adds a parameter (name/value pair) to this Header.
     *
     * @param name  The name of the parameter to add to this Header.
     * @param value The value of the parameter to add to this Header.
     * @see HeaderParam
     */
    public void addParameter(String name, String value) throws HeaderException {
        addParameter(new HeaderParam(name, value));
    }

    /**
     * Removes a parameter from this Header.
     *
     * @param index The index of the parameter to remove from this Header.
     */
    public void removeParameter(int index) {
        parameters.removeElementAt(index);
    }

    /**
     * Returns a parameter from this Header.
     *
     * @param name name of the parameter to return.
     * @return The <code>HeaderParam</code> with the specified name.
     * @see HeaderParam
     */
    public HeaderParam getParameter(String name) {
        for (int i = 0; i < parameters.size(); i++) {
            HeaderParam param = (HeaderParam) parameters.elementAt(i);

            if (param.name.toLowerCase().equals(name.toLowerCase()))
                return param;
        }

        return null;
    }

    /**
     * Returns an enumeration of <code>HeaderParam</code> objects which represent
     * this Headers parameters.
     *
     * @return An enumeration of <code>HeaderParam</code> objects.
     * @see HeaderParam
     */
    public java.util.Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * Returns the raw byte representation of this Header.
     * <p/>
     * <pre>
     * Example:
     *  Content-Disposition: attachment; filename="PIMP_GOLD.CKV"
     *  </pre>
     *
     * @return The raw byte representation of this Header.
     */
    @Override
    public String toString() {
        StringBuffer hold = new StringBuffer(name);

        hold.append(": ");
        hold.append(value);

        for (int i = 0; i < parameters.size(); i++) {
            hold.append("; ");
            hold.append(((HeaderParam) parameters.elementAt(i)).toString());
        }

        return foldLine(hold.toString());
    }

    /**
     * Fold a line if it is too long, fold after a space or appropriate. Any extra data
     * after the space for folding will be put ahead of foling and the the line is
     * folded again until no more is needed.
     *
     * @param line java.lang.String the unfolded line.
     * @return java.lang.String a folded line if necessary.
     */
    protected String foldLine(String line) {
        if (!folding)
            return line;

        int maxlen = 75;
        if (line.length() > maxlen) {
            StringBuffer retSB = new StringBuffer();
            String chunk, rest = line;
            int chunkCount = 0;

            int temp = rest.indexOf("") + 1;
            chunk = rest.substring(0, temp);
            rest = rest.substring(temp);
            retSB.append(chunk);

            try {
                while (true) {
                    int cut = rest.lastIndexOf(" ", maxlen);
                    if (cut > 0) {
                        if (chunkCount == 0) {
                            chunk = rest.substring(0, cut);
                            rest = rest.substring(cut);
                        } else {
                            chunk = rest.substring(0, cut);
                            rest = rest.substring(cut);
                        }
                    } else {
                        // no space to fold at: the rest is cut at fixed lengths
                        while (true) {
                            if (chunkCount == 0) {
                                cut = maxlen - chunk.length();
                                chunk = rest.substring(0, cut);
                                rest = rest.substring(cut);
                            } else {
                                cut = maxlen;
                                chunk = rest.substring(0, cut);
                                rest = rest.substring(cut);
                            }

                            if (chunkCount == 0) {
                                chunkCount++;
                                retSB.append(chunk);
                            } else
                                retSB.append(" " + chunk);

                            if (rest.length() <= maxlen)
                                break;
                            retSB.append(strings[10]);
                        }
                        retSB.append(strings[11] + rest);
                        break;
                    }

                    if (chunkCount == 0) {
                        chunkCount++;
                        retSB.append(chunk);
                    } else
                        retSB.append(" " + chunk);

                    if (rest.length() > maxlen)
                        retSB.append(strings[10]);
                    else {
                        retSB.append(strings[11] + rest);
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                retSB.append(rest + strings[10]);
            }
            return retSB.toString();
        } else
            return line;
    }

    /**
     * Unfolds a header.
     *
     * @param data java.lang.String the line to unfold.
     * @return java.lang.String the unfolded line.
     */
    protected String unfold(String data) {

        StringBuffer ret = new StringBuffer();
        java.util.StringTokenizer st = new java.util.StringTokenizer(data, strings[10]);
        boolean isFirst = true;
        while (st.hasMoreElements()) {
            String token = ((String) st.nextElement()).trim();
            if (isFirst) {
                isFirst = false;
                ret.append(token);
            } else
                ret.append(" " + token);
        }
        return ret.toString();
    }


    public boolean isFolding() {
        return folding;
    }

    public void setFolding(boolean isFolding) {
        folding = isFolding;
    }

    public boolean hasName() {
        String nm = name;

        if (nm == null)
            return false;

        nm = name.trim();

        return nm.length() > 0;
    }
}
