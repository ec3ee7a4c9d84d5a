/*
 * Parses the header block of an HTTP response into a status code, status text and a few selected
 * header values. parse rewrites the raw text so the status line and each header share one
 * name:value layout, hands it to the superclass, then walks the resulting value line by line. The
 * first line goes to parseLine as the status line, and later lines are routed through applyHeader
 * into the fields, with Last-Modified going on to parseDate. The getters return null or false
 * until parse has run. The static tables are built once at class load and supply a constructor
 * argument, the chunk marker and the time zone.
 */
package com.elrorio.inet.headers;

import com.elrorio.files.ByteStringBuilder;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.ParameterizedHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Object to encapsulate the parsing of response headers.
 *
 */
public class ResponseParser extends ParameterizedHeader {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String statusCode;
    /**
     * Empty when the status line carries only a code.
     */
    private String statusText;

    private String server;
    /**
     * Set only when a non-status line is the single token keyNames[4], compared ignoring case; it
     * is never reset once true.
     */
    private boolean chunked;
    private String location;
    /**
     * Stays null when no Last-Modified header parses.
     */
    private Date lastModified;
    private String contentType;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String[] keyNames = new String[]{decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")) };
    /**
     * Only its length is read: parseDate makes one parse attempt per entry.
     */
    private static final String[] dateFormats = new String[]{decryptString(toXorChars("")),
        decryptString(toXorChars("")) };

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new ResponseParser.
     */
    public ResponseParser() throws HeaderException {
        super("", "",
            keyNames[
                6]);

        setFolding(false);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getServer() {
        return server;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getLocation() {
        return location;
    }

    public boolean isChunked() {
        return chunked;
    }

    @Override
    protected void parse(byte[] buf) throws HeaderException {
        // Wraps the bytes so both entry points share the normalizing parse below.
        parse(new ByteStringBuilder(buf));
    }

    @Override
    protected void parse(ByteStringBuilder buf) throws HeaderException {
        boolean debug = HttpRequest.debugMode;

        // The text is normalized before the superclass sees it, and it is re-encoded with the
        // platform charset by getBytes().
        super.parse(
            new ByteStringBuilder(normalize(buf.toString()).getBytes()));

        String quotedVal = getQuotedValue();
        // StringTokenizer skips empty tokens, so blank lines never reach parseLine.
        StringTokenizer tokenizer = new StringTokenizer(quotedVal, "\r\n");

        // the first line is the status line
        boolean firstLine = true;

        while (tokenizer.hasMoreTokens()) {
            parseLine(tokenizer.nextToken(), firstLine);
            firstLine = false;

            // With the debug flag set, only the first line is read.
            if (debug) {
                break;
            }
        }
    }

    private void parseLine(String line, boolean hasStatus) {
        boolean continueFlag = HttpRequest.debugMode;
        StringTokenizer lineTokenizer = new StringTokenizer(line, ":");
        int tokenCount = lineTokenizer.countTokens();

        if (!continueFlag) {
            // Two tokens means exactly one colon: "Server:x" gives key Server and value x, and the
            // status line "200:OK" gives code 200 and text OK.
            if (tokenCount == 2) {
                String key = lineTokenizer.nextToken().trim();
                String val = lineTokenizer.nextToken().trim();

                if (!hasStatus) {
                    applyHeader(key, val);
                } else {
                    statusCode = key;
                    statusText = val;
                }

                return;
            }
        }

        // with the debug flag set a two-token line takes this branch, otherwise a single-token line
        if (tokenCount == (continueFlag ? 2 : 1)) {
            String status = lineTokenizer.nextToken().trim();

            boolean chunk_flag = hasStatus;

            if (!continueFlag) {
                // A status line with only a code, such as "204", keeps the whole token as the
                // code.
                if (chunk_flag) {
                    statusCode = status;
                    statusText = "";

                    return;
                }

                chunk_flag = status.equalsIgnoreCase(keyNames[4]);
            }

            if (chunk_flag) {
                chunked = true;
            }

            if (!continueFlag) {
                return;
            }
        }

        // With three or more tokens the value is everything after the first colon, untrimmed, so
        // "Location:/a:b" keeps "/a:b" rather than the tokenizer's "/a".
        String key = lineTokenizer.nextToken();

        try {
            String val = line.substring(line.indexOf(":") + 1);

            if (!continueFlag && hasStatus) {
                statusCode = key;
                statusText = val;

                return;
            }

            applyHeader(key, val);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    private void applyHeader(String key, String val) {
        boolean compareFlag = HttpRequest.debugMode;
        // Names match ignoring case, any other header is dropped, and a repeated header overwrites
        // the earlier value.
        boolean matches = key.equalsIgnoreCase("Server");

        if (!compareFlag) {
            if (matches) {
                server = val;

                return;
            }

            matches = key.equalsIgnoreCase("Location");
        }

        if (!compareFlag) {
            if (matches) {
                location = val;

                return;
            }

            matches = key.equalsIgnoreCase("Content-Type");
        }

        if (!compareFlag) {
            if (matches) {
                contentType = val;

                return;
            }

            matches = key.equalsIgnoreCase("Last-Modified");
        }

        if (matches) {
            parseDate(val);
        }
    }

    private void parseDate(String dateString) {
        for (int i = 0; i < dateFormats.length; i++) {
            // Locale.US keeps English day and month names parsable whatever the default locale,
            // and the zone comes from keyNames[5]; on failure lastModified keeps its previous
            // value.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone(keyNames[5]));

            try {
                lastModified = sdf.parse(dateString);

                break;
            } catch (ParseException ignored) {
                if (HttpRequest.debugMode) {
                    break;
                }
            }
        }
    }

    // The response as the value of one nameless header: the status line without its version,
    // each line as name:value.
    private static String normalize(String response) {
        // "HTTP/1.1 200 OK" becomes ":200:OK" and "Server: x" becomes "Server:x": the first space
        // or colon on each line, together with any blanks after it, turns into one colon.
        return ":" + response.replaceFirst("^HTTP/\\S+ ", "").replaceAll("(?m)^([^: \\r\\n]*)[: ][ \\t]*", "$1:");
    }

    private static char[] toXorChars(String val) {
        char[] c = val.toCharArray();

        if (c.length == 1) {
            // Only a one-character string is changed, by XOR with 87; longer input passes through
            // unchanged.
            c[0] ^= 87;
        }

        return c;
    }

    private static String decryptString(char[] c) {
        for (int i = 0; i < c.length; i++) {
            // Each char is XORed in place with a key that cycles every five positions, and the
            // result is interned.
            c[i] ^= ((i % 5) == 0) ? 'U' : (((i % 5) == 1) ? 0x01 : (((i % 5) == 2) ? 'p' : (((i % 5) == 3) ? 'j' : 'W')));
        }

        return new String(c).intern();
    }
}
