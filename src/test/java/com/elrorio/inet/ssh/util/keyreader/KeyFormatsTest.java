/*
 * Creates private key files once per class with the ssh-keygen and puttygen command-line tools in
 * a temporary folder, so both must be runnable. The tests then check that KeyPairAssembler
 * restores each file: PEM files, .ppk files of two PPK versions and SSH.com exports, for RSA and
 * DSA, plain and encrypted. A restored pair must match the .pub file of its source key, and its
 * private key must sign data that its public key verifies. Further tests cover a wrong passphrase,
 * DSA readers given RSA files, and an SFTP login with the encrypted RSA key.
 */
package com.elrorio.inet.ssh.util.keyreader;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.inet.sftp.SftpTestServer;
import com.elrorio.inet.ssh.util.KeyPairAssembler;
import com.elrorio.inet.ssh.util.SshParameters;

import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;

/** Key files made by ssh-keygen and puttygen, read by each format. */
public class KeyFormatsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by makeKeys before any test runs. run uses it as the working directory, so the relative
     * file names in the commands are created and read there.
     */
    private static File dir;

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so the output read below also holds error text. That text
        // becomes the assertion message when the exit status is not 0.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // A tool that does not finish within 30 seconds fails the test here instead of blocking
        // it.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        dir = tmp.getRoot();
        // puttygen reads passphrases from files. pw holds secret1 plus a newline, and check later
        // opens files written with pw using "secret1", so the newline is not part of the
        // passphrase. empty gives an empty passphrase, which writes a file without encryption.
        Files.writeString(new File(dir, "pw").toPath(), "secret1\n");
        Files.writeString(new File(dir, "empty").toPath(), "");
        // -m PEM asks for the PEM format instead of ssh-keygen's default, -N "" means no
        // passphrase, and -q suppresses output. Each call also writes the key's .pub file beside
        // it, which check compares against.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "1024", "-m", "PEM", "-N", "", "-f", "rsa");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "1024", "-m", "PEM", "-N", "secret1", "-f", "rsa-enc");
        run("ssh-keygen", "-q", "-t", "dsa", "-m", "PEM", "-N", "secret1", "-f", "dsa-enc");
        // puttygen converts the existing rsa file. rsa3.ppk uses puttygen's default PPK version
        // and the passphrase in pw. rsa2.ppk forces version 2 and, having no new passphrase, is
        // unencrypted.
        run("puttygen", "rsa", "-O", "private", "-o", "rsa3.ppk", "--new-passphrase", "pw");
        run("puttygen", "rsa", "-O", "private", "-o", "rsa2.ppk", "--ppk-param", "version=2");
        // dsa-enc is encrypted, so --old-passphrase pw supplies secret1 to read it before the
        // conversion.
        run("puttygen", "dsa-enc", "--old-passphrase", "pw", "-O", "private", "-o", "dsa2.ppk", "--ppk-param", "version=2", "--new-passphrase", "pw");
        run("puttygen", "rsa", "-O", "private-sshcom", "-o", "rsa.ssh2", "--new-passphrase", "pw");
        // The empty passphrase file writes dsa.ssh2 unencrypted, which is why check reads it with
        // "".
        run("puttygen", "dsa-enc", "--old-passphrase", "pw", "-O", "private-sshcom", "-o", "dsa.ssh2", "--new-passphrase", "empty");
    }

    /**
     * Writes an SSH string: a 4-byte big-endian length from writeInt, then the bytes.
     */
    private static void write(DataOutputStream out, byte[] value) throws Exception {
        out.writeInt(value.length);
        out.write(value);
    }

    /** The public key as the SSH wire blob, base64, as a .pub file holds it. */
    private static String blob(PublicKey key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        BigInteger[] values;
        // ssh-rsa blobs hold the name, e and n, and ssh-dss blobs the name, p, q, g and y. Any key
        // that is not RSA is cast to DSAPublicKey, so another key type would throw
        // ClassCastException.
        if (key instanceof RSAPublicKey) {
            write(out, "ssh-rsa".getBytes(StandardCharsets.US_ASCII));
            values = new BigInteger[] {((RSAPublicKey) key).getPublicExponent(), ((RSAPublicKey) key).getModulus()};
        } else {
            DSAPublicKey dsa = (DSAPublicKey) key;
            write(out, "ssh-dss".getBytes(StandardCharsets.US_ASCII));
            values = new BigInteger[] {dsa.getParams().getP(), dsa.getParams().getQ(), dsa.getParams().getG(), dsa.getY()};
        }
        for (BigInteger value : values) {
            // toByteArray gives the minimal two's-complement form, which is the body of an SSH
            // mpint. For example, a value whose top byte is 0x80 gets a leading 00 byte.
            write(out, value.toByteArray());
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void check(String file, String passphrase, String pubFile) throws Exception {
        KeyPair pair = new KeyPairAssembler().restoreKeyPair(new File(dir, file), passphrase);
        // A .pub line is type, base64 blob and comment separated by spaces, so element 1 is the
        // blob. The file name serves as the assertion message.
        assertEquals(file, Files.readString(new File(dir, pubFile + ".pub").toPath()).split(" ")[1], blob(pair.getPublic()));
        // RSA keys are signed with SHA256withRSA and every other key with SHA1withDSA. A signature
        // that verifies shows the private key belongs to the public key, which the blob comparison
        // alone does not.
        Signature signature = Signature.getInstance(pair.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA1withDSA");
        signature.initSign(pair.getPrivate());
        signature.update(new byte[] {1, 2, 3});
        byte[] signed = signature.sign();
        signature.initVerify(pair.getPublic());
        signature.update(new byte[] {1, 2, 3});
        assertTrue(file, signature.verify(signed));
    }

    /** Each file is read by the assembler, which tries the formats in turn. */
    @Test(timeout = 60000)
    public void readsEachFormat() throws Exception {
        // Converted files are compared with the .pub of the key they came from: rsa3.ppk, rsa2.ppk
        // and rsa.ssh2 with rsa.pub, and dsa2.ppk and dsa.ssh2 with dsa-enc.pub. The passphrase is
        // "" wherever the file was written unencrypted.
        check("rsa", "", "rsa");
        check("rsa-enc", "secret1", "rsa-enc");
        check("dsa-enc", "secret1", "dsa-enc");
        check("rsa3.ppk", "secret1", "rsa");
        check("rsa2.ppk", "", "rsa");
        check("dsa2.ppk", "secret1", "dsa-enc");
        check("rsa.ssh2", "secret1", "rsa");
        check("dsa.ssh2", "", "dsa-enc");
    }

    @Test(timeout = 60000)
    public void refusesWrongPassphrase() throws Exception {
        // Only encrypted files are listed. For each one, a wrong passphrase must end in
        // FormatException rather than in a returned pair.
        for (String file : new String[] {"rsa-enc", "dsa-enc", "rsa3.ppk", "dsa2.ppk", "rsa.ssh2"}) {
            try {
                new KeyPairAssembler().restoreKeyPair(new File(dir, file), "wrong11");
                fail(file);
            } catch (FormatException expected) {
            }
        }
    }

    /** A format refuses a key of the other kind, so that the assembler goes on to the right one. */
    @Test(timeout = 60000)
    public void refusesOtherKinds() throws Exception {
        // Each pair names a DSA reader class relative to this package and a file holding an RSA
        // key in that reader's format.
        String[][] cases = {{"openssh.DSAFormat", "rsa"}, {"putty.DSAFormat", "rsa2.ppk"}, {"sshcom.DSAFormat", "rsa.ssh2"}};
        for (String[] c : cases) {
            // The class is loaded by name through its public no-argument constructor and must
            // implement KeyPairFormat, or the cast throws.
            KeyPairFormat format = (KeyPairFormat) Class.forName(getClass().getPackageName() + "." + c[0]).getConstructor().newInstance();
            try {
                format.restoreKeyPair(Files.readAllBytes(new File(dir, c[1]).toPath()), "");
                fail(c[0] + " " + c[1]);
            } catch (FormatException expected) {
            }
        }
    }

    /** A site with an OpenSSH key file and its passphrase logs in through SftpTransfer (public-key authentication). */
    @Test(timeout = 60000)
    public void sftpLoginWithKeyFile() throws Exception {
        // The port comes from getPort because the server was created with 0. try-with-resources
        // closes the server even when an assertion fails.
        try (SftpTestServer server = new SftpTestServer(0)) {
            // The server checks public keys against rsa-enc.pub, the key that the parameters below
            // point at.
            server.sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(dir, "rsa-enc.pub").toPath()));
            SshParameters parameters = new SshParameters("127.0.0.1", server.getPort(), "u", "secret1", new File(dir, "rsa-enc"));
            // secret1 is the passphrase of the rsa-enc file, and the parameters' string form must
            // not contain it.
            assertFalse(parameters.toString().contains("secret1"));
            SftpTransfer transfer = new SftpTransfer(parameters, SftpTestServer.configuration());
            transfer.connect();
            assertEquals("/", transfer.getServerReply());
            // A second login through reconnect must succeed as well with the same key file and
            // passphrase.
            transfer.reconnect();
        }
    }
}
