/*
 * Holds the mutable settings an SSH transport reads: log level and stream, whether MAC and server
 * key signatures are checked, the identification fields, the algorithm factory and the host key
 * verifier. Callers set values through the setters, then call the create methods. Each create call
 * builds a fresh SshLogger or ProtocolVersion from the current values, so later setter calls do
 * not change objects already built. The logger, algorithm factory and host key verifier setters
 * pass their argument to Checks.notNull, while the four identification string setters do not.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.files.Checks;
import com.elrorio.files.LogLevel;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration {

    /**
     * Field initializers run before this body, so only the algorithm factory is set here, using
     * the no-argument AlgorithmFactory.
     */
    public TransportConfiguration() {
        algorithmFactory = new AlgorithmFactory();
    }

    /**
     * Passes the three cipher values straight to AlgorithmFactory; every other setting keeps its
     * field default.
     */
    public TransportConfiguration(String cipherAlgorithmName,
                                  String cipherJavaAlgorithm,
                                  int cipherKeyLength) {
        algorithmFactory = new AlgorithmFactory(cipherAlgorithmName, cipherJavaAlgorithm, cipherKeyLength);
    }

    // Logging

    public LogLevel getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(LogLevel loggerLevel) {
        Checks.notNull(loggerLevel);

        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Checks.notNull(loggerStream);

        this.loggerStream = loggerStream;
    }

    /**
     * Builds a new logger on each call from the current level and stream, so loggers already
     * handed out keep their old settings.
     */
    public SshLogger createLogger() {
        return new SshLogger(loggerLevel, loggerStream);
    }

    // Verification

    public boolean checkMac() {
        return checkMacEnabled;
    }

    /**
     * Overloaded with the no-argument form: this one sets the flag, the other reads it, and the
     * flag starts as true.
     */
    public void checkMac(boolean checkMacEnabled) {
        this.checkMacEnabled = checkMacEnabled;
    }

    public boolean checkServerKeySignature() {
        return checkServerKeySignatureEnabled;
    }

    public void checkServerKeySignature(boolean checkServerKeySignatureEnabled) {
        this.checkServerKeySignatureEnabled = checkServerKeySignatureEnabled;
    }

    // Protocol version

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Passes the four identification fields in this order; a null banner or comments reaches
     * ProtocolVersion unchanged, since those setters do no check.
     */
    public ProtocolVersion createProtocolVersion() {
        return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
    }

    // keys

    public Map getKeys() {
        // Returns a new HashMap copy, so changes made by the caller never reach the shared keys
        // map.
        return new HashMap(keys);
    }


    // algorithms

    public AlgorithmFactory getAlgorithmFactory() {
        return algorithmFactory;
    }

    public void setAlgorithmFactory(AlgorithmFactory algorithmFactory) {
        Checks.notNull(algorithmFactory);
        
        this.algorithmFactory = algorithmFactory;
    }

    // hostKeyVerifier

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Checks.notNull(hostKeyVerifier);
        
        this.hostKeyVerifier = hostKeyVerifier;
    }

    // IMPLEMENTATION

    // Logging

    private LogLevel loggerLevel = LogLevel.DEFAULT;

    /**
     * Standard output until setLoggerStream replaces it.
     */
    private PrintStream loggerStream = System.out;

    // Verification

    private boolean checkMacEnabled = true;

    private boolean checkServerKeySignatureEnabled = true;

    // Protocol version

    private String banner = "";

    /**
     * Read from the static table, which is filled once when the class loads, before any instance
     * initializer runs.
     */
    private String protocolVersion = decodedStrings[1];

    private String softVersion = decodedStrings[0];

    private String comments = "";

    // keys
    private final Map keys = Collections.synchronizedMap(new HashMap());

    // algorithms
    private AlgorithmFactory algorithmFactory = null;

	/**
	 * Each configuration gets its own SshHostKeys store wrapped in a fingerprint verifier, unless
	 * setHostKeyVerifier replaces it.
	 */
	private HostKeyVerifier hostKeyVerifier = new HostKeyFingerprintVerifier(new SshHostKeys());

    private static final String[] decodedStrings;

    static {
        // Builds the string table by XORing each character with a key that repeats every five
        // positions: index 0 uses 0x38, and index 6 uses 0x72 because 6 % 5 is 1.
        char[] chars;
        char[] chars1 = chars = "".toCharArray();
        int len;
        int i;
        char c;
        int key;
        for (i = 0, len = chars.length; i < len; i++) {
            c = chars1[i];
            switch (i % 5) {
            case 0:
                key = 0x38;
                break;
            case 1:
                key = 0x72;
                break;
            case 2:
                key = 0x45;
                break;
            case 3:
                key = 0x7e;
                break;
            default:
                key = 0x47;
                break;
            }
            chars1[i] = (char)(c ^ key);
        }
        decodedStrings = new String[] {
                new String(chars1).intern(),
                new String(chars).intern()
            };
    };

}
