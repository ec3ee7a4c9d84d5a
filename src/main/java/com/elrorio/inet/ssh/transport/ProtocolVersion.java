/*
 * Holds the parts of an SSH identification line, parses a received line into them and rebuilds the
 * line with toString. The banner lines read before the identification line are kept alongside.
 */
package com.elrorio.inet.ssh.transport;

/**
 * The identification line SSH-protoversion-softwareversion SP comments (RFC 4253 section 4.2);
 * banner holds the lines sent before it.
 */
public class ProtocolVersion {
    private final String banner;
    private final String protocolVersion;
    private final String softVersion;
    private final String comments;

    public ProtocolVersion(String banner, String protocolVersion, String softVersion, String comments) {
        this.banner = banner;
        this.protocolVersion = protocolVersion;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    /**
     * @param line an identification line without its CR LF
     */
    public static ProtocolVersion parse(String banner, String line) {
        // Parsing starts after the 4-character SSH- prefix. For example, SSH-2.0-srv1 note gives
        // protocol 2.0, software srv1 and comments note.
        int dash = line.indexOf('-', 4);
        // With no space there are no comments: the software version runs to the end of the line
        // and comments is empty.
        int space = line.indexOf(' ', dash);
        return new ProtocolVersion(banner, line.substring(4, dash),
                line.substring(dash + 1, space < 0 ? line.length() : space), space < 0 ? "" : line.substring(space + 1));
    }

    public String getBanner() {
        return banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        // Comments are added after one space only when non-empty, the inverse of parse.
        return "SSH-" + protocolVersion + "-" + softVersion + (comments.length() > 0 ? " " + comments : "");
    }
}
