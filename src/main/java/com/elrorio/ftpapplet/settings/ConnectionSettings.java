/*
 * Holds one site's connection values as plain fields with getters and setters, and doubles as a
 * tree node so the site tree can show it by host. Two reflective methods treat every field
 * declared in this class as part of the site: the copy constructor copies the non-static ones one
 * by one, and hasSameSettings compares all of them one by one. Tree state such as parent and
 * children is declared in DefaultMutableTreeNode, so it is neither copied nor compared. A new
 * field therefore joins copying and comparison without further code.
 */
package com.elrorio.ftpapplet.settings;

import com.elrorio.inet.ssh.util.SshHostKeys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The record of one site: where and how to connect. The transfer factories
 * and FileTransferThread read it; the site form fills it. It is also a node of
 * the site tree (the tree's root holds no site).
 */
public class ConnectionSettings extends DefaultMutableTreeNode {
    /**
     * Fixes the version of the serialized form, since the DefaultMutableTreeNode superclass is
     * Serializable.
     */
    private static final long serialVersionUID = 1L;
    private String protocol;
    private String host;
    /**
     * Stored as given with no range check; a new record holds 0 until it is set.
     */
    private int port;
    private String username;
    private String password;
    private boolean passive;
    private boolean debugEnabled;
    private boolean binaryMode;
    private boolean resumable;
    /**
     * Any int is accepted, and the default is 0.
     */
    private int maxConnections;
    private String securityMode;
    private boolean useCertificate;
    private String certificatePath;
    private String certificatePassword;
    private String endpoint;
    private boolean usePrivateKey;
    private String privateKeyPath;
    private String privateKeyPassphrase;
    private boolean fileFilterEnabled;
    /**
     * Size and patterns are kept as raw text; nothing here parses or checks them.
     */
    private String fileFilterSize;
    private String fileFilterPatterns;
    private boolean proxyEnabled;
    private String proxyHost;
    /**
     * Like port, no range check is made, and the value is 0 until set.
     */
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private boolean proxySecure;

    /**
     * The protocol is a free string; nothing here limits it to known protocol names.
     */
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * debugEnabled has no setter in this class; it changes only through the copy constructor,
     * which takes it from another record.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isBinaryMode() {
        return binaryMode;
    }

    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /**
     * Returned as stored, including 0 or negative values.
     */
    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public String getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isUseCertificate() {
        return useCertificate;
    }

    public void setUseCertificate(boolean useCertificate) {
        this.useCertificate = useCertificate;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isUsePrivateKey() {
        return usePrivateKey;
    }

    public void setUsePrivateKey(boolean usePrivateKey) {
        this.usePrivateKey = usePrivateKey;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public String getPrivateKeyPassphrase() {
        return privateKeyPassphrase;
    }

    public void setPrivateKeyPassphrase(String privateKeyPassphrase) {
        this.privateKeyPassphrase = privateKeyPassphrase;
    }

    public boolean isFileFilterEnabled() {
        return fileFilterEnabled;
    }

    public void setFileFilterEnabled(boolean fileFilterEnabled) {
        this.fileFilterEnabled = fileFilterEnabled;
    }

    public String getFileFilterSize() {
        return fileFilterSize;
    }

    public void setFileFilterSize(String fileFilterSize) {
        this.fileFilterSize = fileFilterSize;
    }

    public String getFileFilterPatterns() {
        return fileFilterPatterns;
    }

    public void setFileFilterPatterns(String fileFilterPatterns) {
        this.fileFilterPatterns = fileFilterPatterns;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public boolean isProxySecure() {
        return proxySecure;
    }

    // ---- the form side: what only the site form (ConnectionSettingsPanel) reads and writes

    // the type name of a site node is hidden: the form compares it with an emptied literal
    private String nodeType = "";
    /**
     * Every field below takes part in copying and comparison exactly like the fields above;
     * keeping them in a separate group has no effect on either.
     */
    private String key;
    private String fingerprint;
    /**
     * The copy constructor copies this reference, so a copy and its original share one SshHostKeys
     * object, which hasSameSettings compares with its own equals.
     */
    private SshHostKeys hostKey;
    private boolean anonymous;
    private boolean noPassword;
    private String startPath;
    private String dirList;
    private boolean socksProxySelected;
    private String socksProxy;
    /**
     * No conversion or range check happens for these durations here.
     */
    private long keepAliveMillis;
    private long retryDelayMillis;
    private boolean retry;
    private String securityType;
    private boolean proxyAuthAvailable;
    private boolean proxyAuth;
    private boolean useProxy;
    private boolean proxyDns;
    private String proxyAuthUser;
    private String proxyAuthPassword;
    private String transferType;
    private boolean primaryTransferType;
    private boolean secondaryTransferType;
    private boolean secondaryTransferTypeFlag;
    private boolean secureData;
    private boolean passiveFallback;
    private boolean extras;
    private boolean sshKeyFileSet;
    private String sshCert;
    private boolean sshCertSet;
    private boolean sshAgent;
    private String sshKey;
    private boolean sshKeySet;

    /**
     * Leaves every field at its Java default (null strings, false flags, zero numbers), except
     * nodeType, which starts from its initializer.
     */
    public ConnectionSettings() {
    }

    /** A copy of the site's values, without its place in the tree. */
    public ConnectionSettings(ConnectionSettings site) {
        // Reads each field of the given site and writes it to this object; private fields are
        // reachable because the calling code is this class itself, so no setAccessible call is
        // needed.
        try {
            for (Field field : ConnectionSettings.class.getDeclaredFields()) {
                // Static fields are skipped: serialVersionUID is static final, and setting it
                // would throw IllegalAccessException.
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Copies are shallow: strings and the host-key object are shared, and
                    // primitives are copied by value. A null site throws NullPointerException
                    // here.
                    field.set(this, field.get(site));
                }
            }
        } catch (IllegalAccessException e) {
            // The IllegalAccessException is wrapped in an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns true when every declared field, the static one included, is equal in both records;
     * the static field always matches, so only the instance values decide. Field.get boxes
     * primitives, so Objects.equals compares their values, and two nulls count as equal. For
     * example, two copies that differ only in port, 21 versus 22, return false once the loop
     * reaches the port field.
     */
    public boolean hasSameSettings(ConnectionSettings site) {
        try {
            for (Field field : ConnectionSettings.class.getDeclaredFields()) {
                // The first difference ends the loop, so field order affects only how soon it
                // stops, not the result.
                if (!Objects.equals(field.get(this), field.get(site))) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The site tree shows a site by its host. */
    public String toString() {
        // Returns the host as it is, so a record whose host was never set returns null.
        return host;
    }

    /**
     * nodeType has no setter; it keeps its initial value unless the copy constructor overwrites it
     * with another record's value.
     */
    public String getNodeType() {
        return nodeType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public SshHostKeys getHostKey() {
        return hostKey;
    }

    public void setHostKey(SshHostKeys hostKey) {
        this.hostKey = hostKey;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isNoPassword() {
        return noPassword;
    }

    public void setNoPassword(boolean noPassword) {
        this.noPassword = noPassword;
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public String getDirList() {
        return dirList;
    }

    public void setDirList(String dirList) {
        this.dirList = dirList;
    }

    public boolean isSocksProxySelected() {
        return socksProxySelected;
    }

    /**
     * socksProxySelected and socksProxy are stored separately, so a path can remain while the
     * selection is off.
     */
    public void setSocksProxySelected(boolean socksProxySelected) {
        this.socksProxySelected = socksProxySelected;
    }

    public String getSocksProxy() {
        return socksProxy;
    }

    public void setSocksProxy(String socksProxy) {
        this.socksProxy = socksProxy;
    }

    public long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    public void setKeepAliveMillis(long keepAliveMillis) {
        this.keepAliveMillis = keepAliveMillis;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    public void setRetryDelayMillis(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    /**
     * This flag and the three transfer-type flags below have setters only, yet they still count in
     * hasSameSettings and are carried into copies.
     */
    public void setProxyAuthAvailable(boolean proxyAuthAvailable) {
        this.proxyAuthAvailable = proxyAuthAvailable;
    }

    public boolean isProxyAuth() {
        return proxyAuth;
    }

    /**
     * proxyAuth, useProxy and proxyDns are independent flags beside the first group's
     * proxyEnabled; nothing here links them.
     */
    public void setProxyAuth(boolean proxyAuth) {
        this.proxyAuth = proxyAuth;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isProxyDns() {
        return proxyDns;
    }

    public void setProxyDns(boolean proxyDns) {
        this.proxyDns = proxyDns;
    }

    public String getProxyAuthUser() {
        return proxyAuthUser;
    }

    public void setProxyAuthUser(String proxyAuthUser) {
        this.proxyAuthUser = proxyAuthUser;
    }

    public String getProxyAuthPassword() {
        return proxyAuthPassword;
    }

    public void setProxyAuthPassword(String proxyAuthPassword) {
        this.proxyAuthPassword = proxyAuthPassword;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    /**
     * primaryTransferType, secondaryTransferType and secondaryTransferTypeFlag are independent
     * booleans; nothing here keeps them mutually exclusive.
     */
    public void setPrimaryTransferType(boolean primaryTransferType) {
        this.primaryTransferType = primaryTransferType;
    }

    public void setSecondaryTransferType(boolean secondaryTransferType) {
        this.secondaryTransferType = secondaryTransferType;
    }

    public void setSecondaryTransferTypeFlag(boolean secondaryTransferTypeFlag) {
        this.secondaryTransferTypeFlag = secondaryTransferTypeFlag;
    }

    public boolean isSecureData() {
        return secureData;
    }

    public void setSecureData(boolean secureData) {
        this.secureData = secureData;
    }

    public boolean isPassiveFallback() {
        return passiveFallback;
    }

    public void setPassiveFallback(boolean passiveFallback) {
        this.passiveFallback = passiveFallback;
    }

    public boolean isExtras() {
        return extras;
    }

    public void setExtras(boolean extras) {
        this.extras = extras;
    }

    /**
     * This flag, like sshCertSet and sshKeySet, is stored apart from the path or text it goes
     * with; nothing here keeps the flag and the text in step.
     */
    public void setSshKeyFileSet(boolean sshKeyFileSet) {
        this.sshKeyFileSet = sshKeyFileSet;
    }

    public String getSshCert() {
        return sshCert;
    }

    public void setSshCert(String sshCert) {
        this.sshCert = sshCert;
    }

    public void setSshCertSet(boolean sshCertSet) {
        this.sshCertSet = sshCertSet;
    }

    public boolean isSshAgent() {
        return sshAgent;
    }

    public void setSshAgent(boolean sshAgent) {
        this.sshAgent = sshAgent;
    }

    public String getSshKey() {
        return sshKey;
    }

    /**
     * Stores the text as given and does not change sshKeySet.
     */
    public void setSshKey(String sshKey) {
        this.sshKey = sshKey;
    }

    public boolean isSshKeySet() {
        return sshKeySet;
    }

    public void setSshKeySet(boolean sshKeySet) {
        this.sshKeySet = sshKeySet;
    }
}
