/*
 * Fills a transport configuration with the identification versions and the algorithm names this
 * client offers. Each name is mapped either to an implementing class or to a JCE algorithm name
 * with a key length. Each SshConfiguration also owns one TransportConfiguration and returns that
 * same instance every time its getter is called.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;

/**
 * The SSH settings of an SFTP connection.
 */
public class SshConfiguration {
    /**
     * Created once with this object, so every caller of the getter sees and changes the same
     * instance.
     */
    private final TransportConfiguration transportConfiguration = new TransportConfiguration();

    public TransportConfiguration getTransportConfiguration() {
        return transportConfiguration;
    }

    /**
     * Supplies the protocol values that the transport's tables hold emptied: the identification line's
     * versions and the algorithm names (RFC 4253, 4344, 6668, 8268, 8332). AppState.configure calls this.
     */
    public static void configure(TransportConfiguration configuration) {
        configuration.setProtocolVersion("2.0");
        configuration.setSoftVersion("ftpapplet");
        AlgorithmFactory f = configuration.getAlgorithmFactory();
        f.removeKeyExchange("");
        f.removeKeyFormat("");
        f.removeSshKeyFormat("");
        f.removeCipher("");
        f.removeMac("");
        f.removeCompression("");
        f.addKeyExchange("diffie-hellman-group14-sha256", DHKeyExchange.class);
        // Three signature names share RSAKeyFormat, because rsa-sha2-256, rsa-sha2-512 and ssh-rsa
        // all use the same RSA public key blob and differ only in the signature hash.
        f.addKeyFormat("rsa-sha2-256", RSAKeyFormat.class);
        f.addKeyFormat("rsa-sha2-512", RSAKeyFormat.class);
        f.addKeyFormat("ssh-rsa", RSAKeyFormat.class);
        f.addKeyFormat("ssh-dss", DSSKeyFormat.class);
        // The number is the key length in bytes: 16 for AES-128 and 32 for AES-256, matching each
        // name.
        f.addCipher("aes128-ctr", "AES/CTR/NoPadding", 16);
        f.addCipher("aes256-ctr", "AES/CTR/NoPadding", 32);
        // The numbers 32 and 20 equal the output size in bytes of HMAC-SHA256 and HMAC-SHA1.
        f.addMac("hmac-sha2-256", "HmacSHA256", 32);
        f.addMac("hmac-sha1", "HmacSHA1", 20);
        f.addCompression("none", NullCompression.class);
        f.addCompression("zlib", ZlibCompression.class);
    }
}
