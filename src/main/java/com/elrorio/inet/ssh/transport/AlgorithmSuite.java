package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

/**
 * The algorithms both sides agreed on (RFC 4253 section 7.1), with the two KEXINIT messages.
 */
public class AlgorithmSuite {
    private final SshMsgKexInit clientInit;
    private final SshMsgKexInit serverInit;
    private final String[] chosen = new String[8];

    public AlgorithmSuite(SshMsgKexInit clientInit, SshMsgKexInit serverInit) throws KeyExchangeException {
        this.clientInit = clientInit;
        this.serverInit = serverInit;
        for (int i = 0; i < chosen.length; i++) {
            chosen[i] = clientInit.getList(i).getFirstMatch(serverInit.getList(i));
            if (chosen[i] == null) {
                throw new KeyExchangeException(serverInit.getList(i).toString());
            }
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInit;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInit;
    }

    /**
     * @param index one of the list indexes of {@link SshMsgKexInit}, KEX to COMPRESSION_SC
     */
    public String getAlgorithm(int index) {
        return chosen[index];
    }
}
