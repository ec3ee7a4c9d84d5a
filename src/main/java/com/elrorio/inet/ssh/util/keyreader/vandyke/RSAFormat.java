package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke's RSA private key: the SSH.com armour and layout.
 */
public class RSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat {
}
