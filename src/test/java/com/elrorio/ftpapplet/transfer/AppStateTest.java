package com.elrorio.ftpapplet.transfer;

import com.elrorio.ftpapplet.settings.ConnectionSettings;

import org.junit.Test;

public class AppStateTest {
    @Test(expected = TransferFactoryException.class)
    public void anUnknownProtocolEndsInTheFactoryException() throws Exception {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol("none");
        AppState.createTransfer(site);
    }
}
