package com.elrorio.inet.headers;

import com.elrorio.files.ByteStringBuilder;
import com.elrorio.inet.codec.Base64Codec;
import com.elrorio.inet.codec.UrlParser;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.mime.ParameterizedHeader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An HTTP request.  This class provides support for form entries, query parameters, cookies and basic authorization.
 */
public class HttpRequest extends MimeMessage implements Serializable {

    private static final byte CARRIAGE_RETURN = 13;
    private static final byte LINE_FEED = 10;
    private Hashtable params = new Hashtable();
    private Vector entries = new Vector();
    private String requestMethod = STRINGS[3];
    private String url;
    private int timeout;
    private String overrideUrl;
    private String username;
    private String password;
    private String trailer = STRINGS[4];
    private boolean encode = true;
    static final String[] ENCODED_BYTES;
    public static boolean debugMode;
    private static final String[] STRINGS;

    /**
     * Constructs an <code>HttpRequest</code> using the default request method and adds a <code>host</code> header.
     *
     * @param url the url of the request
     * @throws HttpRequestException when the supplied URL is invalid.
     */
    public HttpRequest(String url) throws HttpRequestException {
        this(url, STRINGS[3]);
    }

    /**
     * Constructs an <code>HttpRequest</code> and adds a <code>host</code> header.
     *
     * @param url the url of the request
     * @param requestMethod The request method associated with this request.
     * @throws HttpRequestException when the supplied URL is invalid.
     */
    public HttpRequest(String url, String requestMethod) throws HttpRequestException {
        this.requestMethod = requestMethod.toUpperCase();
        try {
            setUrl(url);
            setHeader(STRINGS[5], STRINGS[6]);
            new UrlParser(url);
            updateHostHeader();
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e.getMessage(), e);
        } catch (HeaderException e) {
            throw new HttpRequestException(e.getMessage(), e);
        }
    }

    /**
     * Sets the override url and updates the host header.
     *
     * @param url the override url
     */
    public void setOverrideUrl(String url) {
        synchronized (this) {
            this.overrideUrl = url;
            try {
                updateHostHeader();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * @return the override url
     */
    public String getOverrideUrl() {
        return overrideUrl;
    }

    /**
     * Set the timeout for this request.
     *
     * @param timeout the timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return Get the timeout set using {@link HttpRequest#setTimeout(int)}
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @return Get the username to use for authorization.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the username and password used for authorization.
     *
     * @param username the username
     * @param password the password
     */
    public void setCredentials(String username, String password) {
        synchronized (this) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Adds a parameter and sets a header listing all parameters added so far.
     *
     * @param name Name of parameter.
     * @param value Value of parameter.
     */
    public void putParameter(String name, String value) {
        boolean debug = debugMode;

        params.put(name, value);
        try {
            ParameterizedHeader p = new ParameterizedHeader();
            p.setName(STRINGS[25]);
            Enumeration e = params.keys();
            StringBuffer b = new StringBuffer();
            while (e.hasMoreElements()) {
                String paramName = (String) e.nextElement();
                String paramValue = (String) params.get(paramName);
                b.append(paramName);
                b.append("");
                b.append(paramValue);
                if (!debug) {
                    if (debug) {
                        return;
                    }
                    if (e.hasMoreElements()) {
                        b.append(STRINGS[24]);
                    }
                }
                if (debug) {
                    break;
                }
            }
            p.setValue(b.toString());
            setHeader(p);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Adds a header to the request.
     *
     * @param header Add the header to the request
     */
    @Override
    public void addHeader(ParameterizedHeader header) {
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Adds a header to the request.
     *
     * @param name The name of the header.
     * @param value The value of the header.
     * @throws HeaderException Throws a header exception when an invalid header is supplied.
     */
    @Override
    public void addHeaderValue(String name, String value) throws HeaderException {
        ParameterizedHeader header = new ParameterizedHeader(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Sets a header of the request.
     *
     * @param header Set the header name and value
     */
    @Override
    public void setHeader(ParameterizedHeader header) {
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Sets a header of the request.
     *
     * @param name The name of the header.
     * @param value The value of the header.
     * @throws HeaderException Throws a header exception when an invalid header is supplied.
     */
    @Override
    public void setHeader(String name, String value) throws HeaderException {
        ParameterizedHeader header = new ParameterizedHeader(name, value);
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Adds an entry that will be included in the form body or query.
     *
     * @param entry Add the form entry to the request.
     */
    public void addEntry(FormEntry entry) {
        entries.add(entry);
    }

    /**
     * Adds an entry, replacing an already existing entry if necessary. When this method
     * is used to modify a field value the position of the form
     * field is maintained.
     *
     * @param entry Add the form entry to the request.
     */
    public void putEntry(FormEntry entry) {
        boolean debug = debugMode;

        boolean set = false;
        String name = entry.getName();
        for (int i = 0; i < entries.size(); ++i) {
            FormEntry e = (FormEntry) entries.get(i);
            if (debug) {
                break;
            }
            if (e.getName().equals(name)) {
                entries.set(i, entry);
                set = true;
            }
        }
        if (!set) {
            addEntry(entry);
        }
    }

    /**
     * A convenience method that is equivalent to <code>putEntry(new FormEntry(name, value))</code>.
     *
     * @param name Set the form entry name
     * @param value Set the form entry value
     */
    public void setEntry(String name, String value) {
        putEntry(new FormEntry(name, value));
    }

    /**
     * A convenience method that is equivalent to <code>addEntry(new FormEntry(name, value))</code>.
     *
     * @param name Set the form entry name
     * @param value Set the form entry value
     */
    public void appendEntry(String name, String value) {
        addEntry(new FormEntry(name, value));
    }

    /**
     * Removes all entries in the request.
     */
    public void clearEntries() {
        entries.clear();
    }

    /**
     * Removes all parameters.
     */
    public void clearParameters() {
        params.clear();
    }

    /**
     * Gets an enumeration of form entries.
     *
     * @return Return an enumeration of form entries
     */
    public Enumeration getEntries() {
        return entries.elements();
    }

    /**
     * Sets the basic authorization header from the given user and password.
     *
     * @param user Set the username for basic auth
     * @param password Set the password for basic auth. This must be plain text.
     * @throws HttpRequestException Throws an HttpRequestException when an invalid header is supplied.
     */
    public void setAuthorization(String user, String password) throws HttpRequestException {
        synchronized (this) {
            try {
                String enc = user + ':' + password;
                Base64Codec b = new Base64Codec();
                setHeader(new ParameterizedHeader(STRINGS[2], STRINGS[1] + new String(b.encode(enc.getBytes()))));
            } catch (HeaderException e) {
                throw new HttpRequestException(e.getMessage(), e);
            }
        }
    }

    /**
     * Set a raw cookie string for this request.
     *
     * @param string Set the cookie string
     * @throws HttpRequestException Throws an HttpRequestException when an invalid header is supplied.
     */
    public void setCookieHeader(String string) throws HttpRequestException {
        try {
            setHeader(new ParameterizedHeader(STRINGS[23], string));
        } catch (HeaderException e) {
            throw new HttpRequestException(e.getMessage(), e);
        }
    }

    /**
     * Returns the raw cookie string set by setCookieHeader.
     *
     * @return Return the cookie string
     */
    public String getCookieHeader() {
        boolean debug = debugMode;

        ParameterizedHeader header = getHeader(STRINGS[23]);
        if (!debug) {
            if (header == null) {
                return null;
            }
        }
        return header.getQuotedValue();
    }

    /**
     * Set the http request method. A null method is ignored.
     *
     * @param method The http request method.
     */
    public void setRequestMethod(String method) {
        if (method != null) {
            synchronized (this) {
                requestMethod = method.toUpperCase();
            }
        }
    }

    /**
     * @return Return the http request method
     */
    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * Sets the url of the request and updates the host header.
     *
     * @param url The http url to send the request to.
     */
    public void setUrl(String url) {
        synchronized (this) {
            try {
                new UrlParser(url).getQuery();
            } catch (Exception ignore) {

            }
            this.url = url;
            try {
                updateHostHeader();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * @return Return the url to send the request to.
     */
    public String getUrl() {
        return url;
    }

    private String resolveTargetUrl() {
        boolean debug = debugMode;

        String target = getOverrideUrl();
        if (!debug) {
            if (target != null) {
                UrlParser urlp = null;
                try {
                    urlp = new UrlParser(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                target = urlp.getProtocol();
                if (!debug) {
                    if (target.equalsIgnoreCase(STRINGS[22])) {
                        target = STRINGS[21] + urlp.getFile().substring(8);
                    } else {
                        target = url;
                    }
                }
            } else {
                target = url;
            }
        }
        return target;
    }

    private void updateHostHeader() throws MalformedURLException, HeaderException {
        boolean debug = debugMode;

        UrlParser p = new UrlParser(resolveTargetUrl());
        if (!debug) {
            if (p.getPort() == 80) {
                setHeader(STRINGS[20], p.getHost());
                return;
            } else {
                setHeader(STRINGS[20], p.getHost() + "" + p.getPort());
            }
        }
        if (!debug) {
            return;
        }
        setHeader(STRINGS[20], p.getHost());
    }

    /**
     * Builds the request line based on the url, the entries and the current request method.
     *
     * @return Returns the request line.
     * @throws MalformedURLException when the resulting URL is invalid.
     */
    protected String buildRequestUri() throws MalformedURLException {
        boolean debug = debugMode;

        StringBuffer request = new StringBuffer();
        boolean matches = getRequestMethod().equals(STRINGS[3]);
        String str;
        built:
        {
            if (!debug) {
                if (matches) {
                    String curl = resolveTargetUrl();
                    StringBuffer sb = new StringBuffer(curl);
                    Enumeration e = entries.elements();
                    boolean more = e.hasMoreElements();
                    int count;
                    if (!debug) {
                        if (more) {
                            if (url.indexOf("") == -1) {
                                sb.append("");
                                if (!debug) {
                                    count = 0;
                                } else {
                                    sb.append("");
                                    count = 0;
                                }
                            } else {
                                sb.append("");
                                count = 0;
                            }
                        } else {
                            count = 0;
                        }
                    } else {
                        count = 1;
                    }
                    while (true) {
                        if (count != 0) {
                            if (more) {
                                FormEntry entry = (FormEntry) e.nextElement();
                                StringBuffer current = sb;
                                if (debug) {
                                    return current.toString();
                                }
                                String name;
                                if (!debug) {
                                    name = !entry.isRaw() ? urlEncode(entry.getName()) : entry.getName();
                                } else {
                                    name = entry.getName();
                                }
                                current.append(name);
                                sb.append("");
                                if (entry.getValue() != null) {
                                    String value;
                                    if (!debug) {
                                        value = !entry.isRaw() ? urlEncode(entry.getValue()) : entry.getValue();
                                    } else {
                                        value = entry.getValue();
                                    }
                                    sb.append(value);
                                }
                                if (e.hasMoreElements()) {
                                    sb.append("");
                                }
                                if (!debug) {
                                    count = 0;
                                    continue;
                                }
                            }
                            UrlParser parser = new UrlParser(sb.toString());
                            request.append(STRINGS[11]);
                            String selectedurl = getOverrideUrl();
                            path:
                            {
                                if (!debug) {
                                    if (selectedurl != null) {
                                        request.append(parser.getFile());
                                        if (!debug) {
                                            break path;
                                        }
                                    }
                                    selectedurl = parser.getPath();
                                }
                                if (!debug) {
                                    if (!selectedurl.startsWith("")) {
                                        request.append("");
                                    }
                                    request.append(parser.getPath());
                                    selectedurl = parser.getQuery();
                                }
                                if (!debug) {
                                    if (selectedurl != null) {
                                        request.append("");
                                        request.append(selectedurl);
                                    }
                                } else {
                                    request.append(selectedurl);
                                }
                            }
                            if (debug) {
                                break;
                            }
                            break built;
                        }
                        more = e.hasMoreElements();
                        count = 1;
                    }
                }
                matches = getRequestMethod().equals(STRINGS[12]);
            }
            if (!debug) {
                if (matches) {
                    StringBuffer sb = new StringBuffer(getUrl());
                    UrlParser parser = new UrlParser(sb.toString());
                    request.append(STRINGS[9]);
                    String selectedurl = getOverrideUrl();
                    path:
                    {
                        if (!debug) {
                            if (selectedurl != null) {
                                request.append(parser.getFile());
                                if (!debug) {
                                    break path;
                                }
                            }
                            selectedurl = parser.getPath();
                        }
                        if (!debug) {
                            if (!selectedurl.startsWith("")) {
                                request.append("");
                            }
                            request.append(parser.getPath());
                            selectedurl = parser.getQuery();
                        }
                        if (!debug) {
                            if (selectedurl != null) {
                                request.append("");
                                request.append(selectedurl);
                            }
                        } else {
                            request.append(selectedurl);
                        }
                    }
                    if (!debug) {
                        break built;
                    }
                }
                str = getRequestMethod();
                if (debug) {
                    return str;
                }
                matches = str.equals(STRINGS[8]);
            }
            if (matches) {
                StringBuffer sb = new StringBuffer(resolveTargetUrl());
                Enumeration e = entries.elements();
                boolean more = e.hasMoreElements();
                int count;
                if (!debug) {
                    if (more) {
                        if (url.indexOf("") == -1) {
                            sb.append("");
                            if (!debug) {
                                count = 0;
                            } else {
                                sb.append("");
                                count = 0;
                            }
                        } else {
                            sb.append("");
                            count = 0;
                        }
                    } else {
                        count = 0;
                    }
                } else {
                    count = 1;
                }
                while (true) {
                    if (count != 0) {
                        if (more) {
                            FormEntry entry = (FormEntry) e.nextElement();
                            StringBuffer current = sb;
                            if (debug) {
                                return current.toString();
                            }
                            String name;
                            if (!debug) {
                                name = !entry.isRaw() ? urlEncode(entry.getName()) : entry.getName();
                            } else {
                                name = entry.getName();
                            }
                            current.append(name);
                            sb.append("");
                            if (entry.getValue() != null) {
                                String value;
                                if (!debug) {
                                    value = !entry.isRaw() ? urlEncode(entry.getValue()) : entry.getValue();
                                } else {
                                    value = entry.getValue();
                                }
                                sb.append(value);
                            }
                            if (e.hasMoreElements()) {
                                sb.append("");
                            }
                            if (!debug) {
                                count = 0;
                                continue;
                            }
                        }
                        UrlParser parser = new UrlParser(sb.toString());
                        request.append(STRINGS[10]);
                        String selectedurl = getOverrideUrl();
                        if (!debug) {
                            if (selectedurl != null) {
                                request.append(parser.getFile());
                                if (!debug) {
                                    break;
                                }
                            }
                            selectedurl = parser.getPath();
                        }
                        if (!debug) {
                            if (!selectedurl.startsWith("")) {
                                request.append("");
                            }
                            request.append(parser.getPath());
                            selectedurl = parser.getQuery();
                        }
                        str = selectedurl;
                        if (!debug) {
                            if (str != null) {
                                request.append("");
                                request.append(str);
                            }
                            break;
                        }
                        return str;
                    }
                    more = e.hasMoreElements();
                    count = 1;
                }
            }
        }
        request.append(STRINGS[7] + trailer);
        str = request.toString();
        return str;
    }

    /**
     * Builds the url encoded form body from the entries of the request.
     *
     * @return Returns the form body
     * @throws HttpRequestException when an entry cannot be encoded.
     */
    protected String buildFormBody() throws HttpRequestException {
        boolean debug = debugMode;

        StringBuffer sb = new StringBuffer();
        String str;
        synchronized (this) {
            body:
            {
                try {
                    Enumeration e = entries.elements();
                    boolean more = e.hasMoreElements();
                    if (!debug) {
                        if (!more) {
                            break body;
                        }
                        more = requestMethod.equals(STRINGS[3]);
                    }
                    int count;
                    if (!debug) {
                        if (more) {
                            sb.append("");
                            count = 0;
                        } else {
                            count = 0;
                        }
                    } else {
                        count = 1;
                    }
                    while (true) {
                        if (count != 0) {
                            if (!more) {
                                break;
                            }
                            FormEntry entry = (FormEntry) e.nextElement();
                            sb.append(urlEncode(entry.getName()));
                            String value = entry.getValue();
                            if (!debug) {
                                str = value;
                                if (debug) {
                                    return str;
                                }
                                if (str != null) {
                                    sb.append("");
                                    sb.append(urlEncode(value));
                                }
                            } else {
                                sb.append(urlEncode(value));
                            }
                            if (e.hasMoreElements()) {
                                sb.append("");
                            }
                            if (debug) {
                                break;
                            }
                            count = 0;
                        } else {
                            more = e.hasMoreElements();
                            count = 1;
                        }
                    }
                } catch (Exception e) {
                    throw new HttpRequestException(e.getMessage(), e);
                }
            }
        }
        str = sb.toString();
        return str;
    }

    private void sendBasicAuth() throws HeaderException {
        String enc = username;
        if (!debugMode) {
            if (enc == null) {
                return;
            }
            enc = username + "" + password;
        }
        Base64Codec b = new Base64Codec();
        setHeader(STRINGS[0],
                STRINGS[1] + new String(b.encode(enc.getBytes())));
    }

    /**
     * Sets the request specific headers and the form body before serializing the message.
     *
     * @return the bytes of the request
     * @throws HeaderException when an invalid header is detected.
     */
    @Override
    public byte[] toBytes() throws HeaderException {
        boolean debug = debugMode;

        String meth = requestMethod;
        if (!debug) {
            if (meth.equals(STRINGS[12])) {
                try {
                    String body = buildFormBody();
                    String text = body;
                    hasBody:
                    {
                        if (!debug) {
                            if (text == null) {
                                break hasBody;
                            }
                            text = body;
                        }
                        if (text.length() > 0) {
                            setText(body);
                        }
                    }
                    ByteStringBuilder builder = new ByteStringBuilder(super.toBytes());
                    byte[] separator = {};
                    // length of the content following the headers
                    long lth = builder.substring(builder.indexOf(separator) + separator.length).toByteArray().length;
                    int index = 0;
                    while (true) {
                        HttpRequest message;
                        setLength:
                        {
                            ParameterizedHeader header;
                            checkLength:
                            {
                                typeHeader:
                                {
                                    scan:
                                    {
                                        if (index < parts.size()) {
                                            MimeMessage part = (MimeMessage) parts.get(index);
                                            if (debug) {
                                                break typeHeader;
                                            }
                                            if (!debug) {
                                                if (part.getFile() != null) {
                                                    lth = lth + part.getFile().length() - STRINGS[15].getBytes().length;
                                                }
                                                index++;
                                            }
                                            if (!debug) {
                                                continue;
                                            }
                                        }
                                    }
                                    header = getHeader(STRINGS[14]);
                                    if (debug) {
                                        break checkLength;
                                    }
                                    if (header == null) {
                                        setHeader(new ParameterizedHeader(STRINGS[14], STRINGS[19]));
                                    }
                                }
                                message = this;
                                if (debug) {
                                    break setLength;
                                }
                                header = message.getHeader(STRINGS[16]);
                            }
                            if (header != null) {
                                break;
                            }
                            message = this;
                        }
                        message.setHeader(new ParameterizedHeader(STRINGS[16], Long.toString(lth)));
                        break;
                    }
                } catch (HttpRequestException e) {
                    throw new HeaderException(e.getMessage(), e);
                }
            }
            if (debug) {
                setHeader(STRINGS[13], STRINGS[17]);
                return super.toBytes();
            }
            meth = overrideUrl;
        }
        if (meth != null) {
            sendBasicAuth();
            setHeader(STRINGS[18], STRINGS[17]);
            if (debug) {
                setHeader(STRINGS[13], STRINGS[17]);
            }
        } else {
            setHeader(STRINGS[13], STRINGS[17]);
        }
        return super.toBytes();
    }

    /**
     * @return Return the trailer
     */
    public String getTrailer() {
        return trailer;
    }

    /**
     * Set the trailer appended to the request line.
     *
     * @param trailer The trailer of the request.
     */
    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    private String urlEncode(String s) {
        boolean debug = debugMode;

        if (!encode) {
            return URLEncoder.encode(s);
        }
        StringBuffer buff = new StringBuffer();
        int length = s.length();
        for (int a = 0; a < length; a++) {
            if (debug) {
                return s;
            }
            char c = s.charAt(a);
            if ('A' <= c && c <= 'Z') {
                buff.append(c);
            } else if ('a' <= c && c <= 'z') {
                buff.append(c);
            } else if ('0' <= c && c <= '9') {
                buff.append(c);
            } else if (c == ' ') {
                buff.append('+');
            } else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~'
                    || c == '*' || c == '\'' || c == '(' || c == ')') {
                buff.append(c);
            } else if (c <= '\u007f') {
                buff.append(ENCODED_BYTES[c]);
            } else if (c <= '\u07ff') {
                // two byte UTF-8 sequence
                buff.append(ENCODED_BYTES[0xC0 | c >> 6]);
                buff.append(ENCODED_BYTES[0x80 | c & 0x3F]);
            } else {
                // three byte UTF-8 sequence
                buff.append(ENCODED_BYTES[0xE0 | c >> 12]);
                buff.append(ENCODED_BYTES[0x80 | c >> 6 & 0x3F]);
                buff.append(ENCODED_BYTES[0x80 | c & 0x3F]);
            }
        }
        return buff.toString();
    }

    /**
     * @return True if the request is set to encode query parameters and form body parameters.
     */
    public boolean isEncode() {
        return encode;
    }

    /**
     * Set the encoding of parameters on or off. When off, <code>URLEncoder</code> is used instead.
     *
     * @param encode True to use the built in encoding. This is on by default.
     */
    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    static {
        String[] encodedStrings = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++) {
            strings[index] = xorDecode(toXorChars(encodedStrings[index]));
        }
        STRINGS = strings;

        String[] encodedBytes = {
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] bytes = new String[encodedBytes.length];
        for (int index = 0; index < encodedBytes.length; index++) {
            bytes[index] = xorDecode(toXorChars(encodedBytes[index]));
        }
        ENCODED_BYTES = bytes;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'U';
        return chars;
    }

    private static String xorDecode(final char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'n';
                    break;
                case 1:
                    key = '7';
                    break;
                case 2:
                    key = ']';
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 'U';
            }
            encoded[i] ^= key;
        }
        return new String(encoded).intern();
    }
}
