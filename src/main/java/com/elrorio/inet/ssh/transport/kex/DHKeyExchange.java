/*
 * Carries out one side of an SSH Diffie-Hellman key exchange over a fixed 2048-bit group with
 * generator 2, hashing with SHA-256. On the client path, runClient generates a key pair, sends its
 * public value, and reads the reply. It then derives the shared secret, checks the server's host
 * key, hashes the exchange and can verify the server's signature. On the server path, runServer
 * receives the client's value, derives the same secret, signs the hash with its host key and
 * replies. Both paths fill instance fields (key pair, both public values, host key, secret) that
 * computeExchangeHash reads, so those fields must be set before it runs. Each path returns a
 * KeyCreator built from the secret, the hash and the shared digest.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 *
 * Holds the code for handling the client or server side of a
 * Diffie-Hellman exchange.
 *
 */
public class DHKeyExchange extends KeyExchange {

    /**
     * Algorithm name passed to the superclass; assigned in the static block, like the other masked
     * strings.
     */
    public static final String ALGORITHM;

    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;

    /**
     * Generator g; the static block fixes it at 2.
     */
    private static final BigInteger generatorValue;
    /**
     * Prime p parsed from MODP_2048_PRIME; it bounds every public value and is the modulus for the
     * shared secret.
     */
    private static final BigInteger primeModulus;

    /**
     * Group parameters (p, g) given to the key pair generator, so each locally generated key is in
     * this group.
     */
    private static final DHParameterSpec dhParameterSpec;

    /**
     * Ephemeral key pair from generateKeyPair; it is replaced on every run.
     */
    private KeyPair keyPair = null;

    /**
     * The client's public value e; set locally on the client side and read from the init message
     * on the server side.
     */
    private BigInteger clientPublicValue = null;
    /**
     * The server's public value f; set from the reply on the client side and generated locally on
     * the server side.
     */
    private BigInteger serverPublicValue = null;

    /**
     * Host key blob as written into the exchange hash: received on the client side, formatted from
     * the host key on the server side.
     */
    private byte[] serverHostKey = null;

    /**
     * One digest instance shared by the hash computation and each returned KeyCreator.
     */
    private final MessageDigest exchangeDigest;
    /**
     * Shared secret K, already in SSH mpint form, so the hash can append it as is.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    /**
     * Masked message and property strings indexed by position: 0 prefixes unexpected-message
     * errors, 2 is the host key failure text, 3 is a system property key.
     */
    private static final String[] strings;

    // diffie-hellman-group14-sha256 (RFC 8268): the 2048-bit MODP group of RFC 3526, section 3
    private static final String MODP_2048_PRIME =
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74" +
            "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437" +
            "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
            "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05" +
            "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB" +
            "9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
            "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718" +
            "3995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";

    static {
        keyPairAlgorithm = decode("");
        digestAlgorithm = decode("");
        ALGORITHM = decode("");

        String[] ss = new String[5];
        ss[0] = decode("");
        ss[1] = decode("");
        ss[2] = decode("");
        ss[3] = decode("");
        ss[4] = decode("");
        strings = ss;

        generatorValue = BigInteger.valueOf(2L);
        primeModulus = new BigInteger(MODP_2048_PRIME, 16);
        dhParameterSpec = new DHParameterSpec(primeModulus, generatorValue);
    }

    /**
     * Strings are stored XOR-masked with a repeating five-value key.
     */
    private static String decode(String masked) {
        // XOR with the same mask twice restores the original character, so the same routine both
        // masks and unmasks.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every five characters; for example, index 7 gives 7 % 5 = 2 and
            // uses 40.
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the canonical pooled instance of each decoded string.
        return new String(chars).intern();
    }

    public DHKeyExchange(Transport transport) throws
            KeyExchangeException {
        super(ALGORITHM, transport);

        try {
            // The exchange hash requires SHA-256; a missing provider is wrapped as a key exchange
            // failure.
            exchangeDigest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        // Registers the two message types so that transport.receiveMessage can return them as
        // typed objects.
        registerMessages();
    }

    private void registerMessages() {
        // 30 = SSH_MSG_KEXDH_INIT, 31 = SSH_MSG_KEXDH_REPLY
        transport.registerMessage(30,
                SshMsgKexDhInit.class);
        transport.registerMessage(31,
                SshMsgKexDhReply.class);
    }

    /**
     * Synchronized because a run writes the instance fields that later steps read; two runs on one
     * instance would otherwise interleave.
     */
    @Override
    public synchronized KeyCreator runClient(boolean verifyHostKey,
            KeyFormat keyFormat) throws IOException {
        generateKeyPair();
        // Y of the generated key is the public value e sent to the server.
        clientPublicValue = ((DHPublicKey) keyPair.getPublic()).getY();

        SshMsgKexDhInit initMsg = new SshMsgKexDhInit(clientPublicValue);
        transport.sendMessage(initMsg);

        Message message = transport.receiveMessage();
        // Throws unless the reply type arrived, so the cast below cannot fail.
        checkReply(message);

        SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
        serverPublicValue = reply.getF();
        // Derives K before hashing, because computeExchangeHash appends sharedSecret.
        computeSharedSecret(serverPublicValue);

        serverHostKey = reply.getServerHostKey();
        // Runs whatever the verifyHostKey flag is; the flag controls only the signature check
        // below.
        verifyHostKey();

        computeExchangeHash();
        
        // The signature is checked against the exchange hash just computed, using the key parsed
        // from the received host key blob.
        if (verifyHostKey) {
            keyFormat.verifySignature(
                keyFormat.getSignatureFrom(reply.getSignature()), 
                exchangeHash,
                keyFormat.getKeyFrom(serverHostKey));
        }

        return new KeyCreator(sharedSecret, exchangeHash, exchangeDigest);
    }

    private void verifyHostKey() throws
            TransportException {
        // The verifier gets the peer address from the transport socket and the raw host key bytes.
        HostKeyVerifier v = transport.getHostKeyVerifier();
        InetAddress host = transport.getSocket().getInetAddress();

        try {
            v.verify(host, serverHostKey);
        } catch (Exception e) {
            // Any verifier exception, of any type, becomes an InvalidHostKeyException whose cause
            // is dropped.
            throw new InvalidHostKeyException(strings[2]);
        }
    }

    /**
     * Server side, mirroring runClient: the server generates its own value before reading the
     * client's init.
     */
    @Override
    public synchronized KeyCreator runServer(KeyPair hostKey,
            KeyFormat keyFormat) throws IOException {
        generateKeyPair();
        serverPublicValue = ((DHPublicKey) keyPair.getPublic()).getY();

        Message message = transport.receiveMessage();
        checkInit(message);

        SshMsgKexDhInit initMsg = (SshMsgKexDhInit) message;
        clientPublicValue = initMsg.getE();
        computeSharedSecret(clientPublicValue);

        // The formatted public host key is hashed and sent, so the client hashes the same bytes.
        serverHostKey = keyFormat.format(hostKey.getPublic());
        computeExchangeHash();

        // Signing the exchange hash binds the host key to this exchange's values.
        byte[] signature = keyFormat.sign(exchangeHash, hostKey.getPrivate());

        SshMsgKexDhReply replyMsg = new SshMsgKexDhReply(serverHostKey,
                serverPublicValue, signature);
        transport.sendMessage(replyMsg);

        return new KeyCreator(sharedSecret, exchangeHash, exchangeDigest);
    }

    private void generateKeyPair() throws
            KeyExchangeException {
        try {
            KeyPairGenerator kpg = null;
            // An optional provider name comes from a system property; if it is unset or blank, the
            // default DH provider is used.
            String cryptoProvider =
                    System.getProperties().getProperty(strings[3]);

            if (cryptoProvider != null) {
                if (cryptoProvider.trim().length() == 0) {
                    kpg = KeyPairGenerator.getInstance("DH");
                } else {
                    kpg = KeyPairGenerator.getInstance("DH",
                        cryptoProvider);
                }
            } else {
                kpg = KeyPairGenerator.getInstance("DH");
            }

            kpg.initialize(dhParameterSpec);

            // Regenerates until the public value satisfies 1 < y < p; otherwise the loop keeps
            // drawing.
            while (true) {
                keyPair = kpg.genKeyPair();
                BigInteger keyVal = ((DHPublicKey) keyPair.getPublic()).getY();

                if ((keyVal.compareTo(BigInteger.ONE) > 0) &&
                        (keyVal.compareTo(primeModulus) < 0)) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown provider name, is reported as a
            // KeyExchangeException.
            throw new KeyExchangeException(e);
        }
    }

    private void checkReply(Message message) throws
            KeyExchangeException {
        // A null message falls into this branch, and message.getType() then throws a
        // NullPointerException.
        if (!(message instanceof SshMsgKexDhReply)) {
            throw new KeyExchangeException(strings[0] +
                message.getType());
        }
    }

    private void checkInit(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(strings[0] +
                message.getType());
        }
    }

    private void computeSharedSecret(BigInteger remotePublicValue) throws
            KeyExchangeException {
        // Accepts only 2 <= value <= p-2; for a toy prime of 23, this would allow 2 through 21 and
        // reject 0, 1, 22 and null.
        if (remotePublicValue == null
                || remotePublicValue.compareTo(BigInteger.ONE) <= 0
                || remotePublicValue.compareTo(
                        primeModulus.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }

        BigInteger x = ((DHPrivateKey) keyPair.getPrivate()).getX();
        // K = remote^x mod p, the same value on both sides because each raises the other's value
        // to its own secret exponent.
        BigInteger k = remotePublicValue.modPow(x, primeModulus);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            // Stored in mpint encoding, as the hash input requires, so later writes need no
            // re-encoding.
            SshMpint.writeBigIntegerTo(k, buffer);
            sharedSecret = buffer.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Hash input order: client version, server version, client KEXINIT, server KEXINIT, host key,
     * e, f, K. Both sides must use the same order to get equal hashes.
     */
    private void computeExchangeHash() throws
            KeyExchangeException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        AlgorithmSuite suite = transport.getCurrentSuite();

        try {
            SshString.writeValue(transport.getClientVersion()
                    .toString().getBytes(StandardCharsets.UTF_8),
                    buffer);

            SshString.writeValue(transport.getServerVersion()
                    .toString().getBytes(StandardCharsets.UTF_8), 
                    buffer);
            
            // Each KEXINIT is serialized with writeTo and then wrapped as an SSH string, which
            // adds a length prefix.
            SshString.writeValue(serializeInit(suite.getClientInitMsg()), buffer);
            SshString.writeValue(serializeInit(suite.getServerInitMsg()), buffer);

            SshString.writeValue(serverHostKey, buffer);

            SshMpint.writeBigIntegerTo(clientPublicValue, buffer);
            SshMpint.writeBigIntegerTo(serverPublicValue, buffer);
            // Written raw, because sharedSecret already holds the mpint encoding with its length
            // prefix.
            buffer.write(sharedSecret);

            // Clears any state left in the shared digest before hashing the buffer.
            exchangeDigest.reset();
            exchangeHash = exchangeDigest.digest(buffer.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private byte[] serializeInit(SshMsgKexInit msg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        msg.writeTo(bytes);
        return bytes.toByteArray();
    }
}
