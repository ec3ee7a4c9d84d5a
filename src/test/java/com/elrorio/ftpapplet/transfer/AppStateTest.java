/*
 * Checks that AppState.createTransfer gives each protocol constant of the connection form its
 * transfer class, and that an unknown protocol ends in TransferFactoryException. Before each test
 * a fresh FtpAppletController gets empty session settings and a parent frame. sessionOf puts the
 * same host, port and login on each site, so only the protocol varies, and it also sets that site
 * on AppState.controller.
 */
package com.elrorio.ftpapplet.transfer;

import static org.junit.Assert.assertEquals;

import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.SessionSettings;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.util.Hashtable;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

public class AppStateTest {
    static Class<?> sessionOf(String protocol) throws Exception {
        ConnectionSettings site = new ConnectionSettings();
        site.setProtocol(protocol);
        // One URL-form host and port 21 serve every protocol here; only the protocol picks the
        // class.
        site.setHost("http://127.0.0.1/");
        site.setPort(21);
        site.setUsername("user");
        site.setPassword("secret");
        AppState.controller.setConnectionSettings(site);
        return AppState.createTransfer(site).getClass();
    }

    @Before
    public void makeController() {
        FtpAppletController controller = new FtpAppletController();
        controller.applySettings(new SessionSettings(new Hashtable()));
        controller.setParentContainer(new JFrame());
    }

    @Test
    public void eachProtocolOfTheFormHasItsFactory() throws Exception {
        assertEquals(FtpTransfer.class, sessionOf(AppState.FTP));
        assertEquals(FtpsTransfer.class, sessionOf(AppState.FTPS));
        assertEquals(FtpsImplicitTransfer.class, sessionOf(AppState.FTPS_IMPLICIT));
        assertEquals(SftpTransfer.class, sessionOf(AppState.SFTP));
        // Both SFTP constants give SftpTransfer, HTTP and HTTPS both give S3Transfer, and STANDARD
        // gives FileTransferClient.
        assertEquals(SftpTransfer.class, sessionOf(AppState.SFTP_UNVERIFIED));
        assertEquals(WebDavFileTransfer.class, sessionOf(AppState.WEBDAV));
        assertEquals(S3Transfer.class, sessionOf(AppState.HTTP));
        assertEquals(S3Transfer.class, sessionOf(AppState.HTTPS));
        assertEquals(FileTransferClient.class, sessionOf(AppState.STANDARD));
    }

    @Test(expected = TransferFactoryException.class)
    public void anUnknownProtocolEndsInTheFactoryException() throws Exception {
        // "none" matches no protocol constant.
        sessionOf("none");
    }
}
