package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke's DSA private key: the SSH.com armour and layout.
 */
public class DSAFormat extends com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat {
}
