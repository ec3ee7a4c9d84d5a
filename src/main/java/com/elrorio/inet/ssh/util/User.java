/*
 * Holds an SSH login identity: a name and password set at construction and an optional key pair,
 * which stays null until a setKeyPair method runs. The key pair can be given directly, or built by
 * KeyPairAssembler from a private key file or text and a passphrase.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/**
 * The SSH user: name, password and key pair.
 */
public class User {
    private String name;
    private String password;
    private KeyPair keyPair;

    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public User(User user) {
        this(user.name, user.password);
        // The copy shares the same KeyPair object; only the reference is copied.
        keyPair = user.keyPair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setKeyPair(File privateKey, String passphrase) throws FormatException, IOException {
        // keyPair is assigned only after restoreKeyPair returns, so a FormatException or
        // IOException leaves the previous pair in place.
        keyPair = new KeyPairAssembler().restoreKeyPair(privateKey, passphrase);
    }

    public void setKeyPair(String privateKey, String passphrase) throws FormatException {
        keyPair = new KeyPairAssembler().restoreKeyPair(privateKey, passphrase);
    }
}
