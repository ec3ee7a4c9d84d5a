/*
 * A JCE Mac for "none" whose inline engine ignores keys and input and always yields zero bytes.
 * With MAC length 0, readPacket reads no MAC bytes and the empty comparison matches.
 */
package com.elrorio.inet.ssh.transport.mac;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

/**
 * The "none" MAC: no bytes.
 */
public class NullMac extends Mac {
    public NullMac() {
        super(new MacSpi() {
            protected int engineGetMacLength() {
                return 0;
            }

            protected void engineInit(Key key, AlgorithmParameterSpec params) {
            }

            protected void engineUpdate(byte input) {
            }

            protected void engineUpdate(byte[] input, int offset, int length) {
            }

            protected byte[] engineDoFinal() {
                return new byte[0];
            }

            protected void engineReset() {
            }
        }, null, "");
        try {
            // A Mac throws IllegalStateException from update and doFinal until initialized, so it
            // is initialized here with a null key that the engine ignores.
            init(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
