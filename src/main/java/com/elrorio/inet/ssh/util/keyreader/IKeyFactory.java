package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the key and the initial vector that decrypt a key file.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int keyLength);

    byte[] createIv(int length);
}
