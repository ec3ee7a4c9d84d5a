/*
 * Gathers what an SSH session needs. A ConnectionParameters holds host, port, timeouts, socket and
 * proxy settings, and a User holds the name, password and key pair. There is also an optional
 * private key file with its passphrase, and a HostKeyVerifier. Most accessors delegate to
 * connectionParameters or user, so they change those objects in place. A private key file given to
 * a constructor or to setPrivateKey(File…) is loaded into the user at once by loadKeyPair, so a
 * bad file or passphrase fails at that call with IllegalArgumentException. The convenience
 * constructors use port 22, timeout 30000, empty password or passphrase, and a verifier over a new
 * empty SshHostKeys, which accepts no host key until keys are added.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.files.Checks;
import com.elrorio.inet.codec.ConnectionParameters;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class SshParameters implements Serializable {

    /**
     * Port used by the constructors that take none.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Passed as the third argument of ConnectionParameters by the convenience constructors.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private ConnectionParameters connectionParameters;
    private User user;
    /**
     * Kept along with the passphrase so the copy constructor can hand both on, which reads the
     * file again.
     */
    private File privateKey;
    private String passphrase;
    private HostKeyVerifier hostKeyVerifier;
    /**
     * Text pieces for toString, plus the message for the timeout range checks (entry 5).
     */
    private static final String[] decodedStrings;

    // XOR-decodes the string constants
    static {

      String[] result = new String[6];

      int length, index;
      char c;
      int mask;

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String _decoded = new String(copy).intern();
        index = length;
        result[0] = _decoded;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s = new String(copy).intern();
        index = length;
        result[1] = s;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s1 = new String(copy).intern();
        index = length;
        result[2] = s1;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s2 = new String(copy).intern();
        index = length;
        result[3] = s2;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s3 = new String(copy).intern();
        index = length;
        result[4] = s3;
      }

      {
        char[] target = "".toCharArray();
        int len = target.length;
        char[] copy = target;
        for(index = 0; (length = len) > index; ++index) {
          c = copy[index];
          switch(index % 5) {
            case 0: mask = 'N'; break;
            case 1: mask = '.'; break;
            case 2: mask = 'U'; break;
            case 3: mask = '#'; break;
            default: mask = '+';
          }
          copy[index] = (char)(c ^ mask);
        }
        String s4 = new String(copy).intern();
        index = length;
        result[5] = s4;
      }

      decodedStrings = result;
    }

    /**
     * The connection parameters, user and verifier must be non-null. The key file and passphrase
     * may be null. The key is loaded last, after user is set, because loadKeyPair writes into it.
     */
    public SshParameters(ConnectionParameters connectionParams, User user, File privateKey, String passphrase, HostKeyVerifier hostKeyVerifier) {

        boolean exceptionIfNull = ReadUtil.flag;

        Checks.checkNotNull(connectionParams);
        this.connectionParameters = connectionParams;

        Checks.checkNotNull(user);
        this.user = user;

        this.privateKey = privateKey;
        this.passphrase = passphrase;

        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;

        loadKeyPair();

        if (Checks.flag) {
          exceptionIfNull = !exceptionIfNull;
          ReadUtil.flag = exceptionIfNull;
        }
    }

    /**
     * Builds a fresh ConnectionParameters, User and fingerprint verifier, so no state is shared
     * between instances built this way.
     */
    public SshParameters(String hostname, int port, String userName, String password, File privateKeyFile, String passphrase) {
        this(new ConnectionParameters(hostname, port, DEFAULT_TIMEOUT), new User(userName, password), privateKeyFile, passphrase, new HostKeyFingerprintVerifier(new SshHostKeys()));
    }

    /**
     * Unlike the six-argument form, the passphrase comes before the file here. The password is
     * forwarded as empty.
     */
    public SshParameters(String hostname, int port, String userName, String passphrase, File privateKeyFile) {
        this(hostname, port, userName, "", privateKeyFile, passphrase);
    }

    public SshParameters(String hostname, String userName, String passphrase, File privateKeyFile) {
        this(hostname, DEFAULT_PORT, userName, passphrase, privateKeyFile);
    }

    /**
     * Key file with an empty passphrase.
     */
    public SshParameters(String hostname, int port, String userName, File privateKeyFile) {
        this(hostname, port, userName, "", privateKeyFile);
    }

    public SshParameters(String hostname, String userName, File privateKeyFile) {
        this(hostname, DEFAULT_PORT, userName, privateKeyFile);
    }

    /**
     * No key file, so loadKeyPair has nothing to read and the user keeps only the password.
     */
    public SshParameters(String hostname, int port, String userName, String password) {
        this(hostname, port, userName, password, null, "");
    }

    public SshParameters(String hostname, String userName, String password) {
        this(hostname, DEFAULT_PORT, userName, password);
    }

    /**
     * The connection parameters and user are rebuilt through their copy constructors, but the
     * verifier instance is shared. The key file is read again through the main constructor.
     */
    public SshParameters(SshParameters sshParameters) {
        this(
                new ConnectionParameters(sshParameters.connectionParameters),
                new User(sshParameters.user),
                sshParameters.privateKey,
                sshParameters.passphrase,
                sshParameters.hostKeyVerifier);
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Checks.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
    }

    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    public void setSocketTrafficClass(int socketTrafficClass) {
        connectionParameters.setTrafficClass(Integer.valueOf(socketTrafficClass));
    }

    public boolean getTcpNoDelay() {
        return connectionParameters.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        connectionParameters.setTcpNoDelay(Boolean.valueOf(tcpNoDelay));
    }

    public String getSshHostname() {
        return connectionParameters.getHostname();
    }

    public void setSshHostname(String sshHostname) {
        connectionParameters.setHostname(sshHostname);
    }

    public int getSshPort() {
        return connectionParameters.getPort();
    }

    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Checked against 0 and Integer.MAX_VALUE before being stored, so values such as -1 or
     * 3000000000 are refused with decodedStrings[5] as message.
     */
    public void setConnectionTimeout(long connectionTimeout) {
        Checks.checkInRange(connectionTimeout, 0L, Integer.MAX_VALUE, decodedStrings[5]);
        connectionParameters.setConnectionTimeout(connectionTimeout);
    }

    public long getReadingTimeout() {
        return connectionParameters.getReadingTimeout();
    }

    /**
     * Same bounds and message as the connection timeout.
     */
    public void setReadingTimeout(long readingTimeout) {
        Checks.checkInRange(readingTimeout, 0L, Integer.MAX_VALUE, decodedStrings[5]);
        this.connectionParameters.setReadingTimeout(readingTimeout);
    }

    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    public void setProxyUserId(String proxyUserId) {
        connectionParameters.setProxyUserId(proxyUserId);
    }

    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    public void setProxyPassword(String proxyPassword) {
        connectionParameters.setProxyPassword(proxyPassword);
    }

    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    public User getUser() {
        return user;
    }

    /**
     * The new user replaces the old one, along with any key pair loaded into it. The privateKey
     * field is kept but not loaded into the new user.
     */
    public void setUser(User user) {
        Checks.checkNotNull(user);
        this.user = user;
    }

    public String getSshUsername() {
        return user.getName();
    }

    public void setSshUsername(String username) {
        user.setName(username);
    }

    public String getSshPassword() {
        return user.getPassword();
    }

    public void setSshPassword(String password) {
        user.setPassword(password);
    }

    public File getPrivateKey() {
        return privateKey;
    }

    /**
     * Assumes an unencrypted key by passing an empty passphrase.
     */
    public void setPrivateKey(File privateKey) {
        setPrivateKey(privateKey, "");
    }

    /**
     * Both fields are assigned before loading, so if loading throws they still hold the new
     * values. A null file loads nothing, and the user keeps its previous key pair.
     */
    public void setPrivateKey(File privateKey, String passphrase) {
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        loadKeyPair();
    }

    /**
     * Key text goes straight to the user; the privateKey and passphrase fields are left as they
     * were. Any failure is wrapped in IllegalArgumentException.
     */
    public void setPrivateKey(String privateKey) {
        try {
            user.setKeyPair(privateKey, "");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setPrivateKey(String privateKey, String passphrase) {
        try {
            user.setKeyPair(privateKey, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Read from the user, so it reflects whichever setter last set a key there.
     */
    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    public void setKeyPair(KeyPair keyPair) {
        user.setKeyPair(keyPair);
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    @Override
    public String toString() {

        boolean exceptionIfNull = ReadUtil.flag;

        // Appends the connection and user objects' own toString output, while the passphrase is
        // masked.
        final StringBuilder sb = new StringBuilder();
        sb.append(decodedStrings[4]);
        sb.append(connectionParameters);
        sb.append(decodedStrings[2]);
        sb.append(user);
        sb.append(decodedStrings[0]);
        sb.append(privateKey);
        sb.append(decodedStrings[1]);
        // Prints *** instead of the passphrase, or null when none is set, so the secret never
        // appears in the text.
        sb.append(passphrase == null ? null : "***");
        sb.append('\'');
        sb.append(decodedStrings[3]);
        sb.append(hostKeyVerifier);
        sb.append('}');
        if (exceptionIfNull) {
            Checks.flag = !Checks.flag;
        }
        return sb.toString();
    }

    /**
     * Fills the user's key pair from the privateKey file and passphrase. While ReadUtil.flag is
     * false, a null file returns without touching the user. Any exception from reading or parsing
     * is wrapped in IllegalArgumentException, so callers see one unchecked type.
     */
    private void loadKeyPair() {

        boolean exceptionIfNull = ReadUtil.flag;

        try {
            if (!exceptionIfNull) {
                if (privateKey == null) {
                    return;
                }
            }
            user.setKeyPair(privateKey, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

}
