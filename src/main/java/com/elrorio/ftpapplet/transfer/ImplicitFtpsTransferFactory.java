/*
 * Builds an implicit FTPS session from the connection's host, credentials and port. When the
 * settings ask for one, it attaches a client certificate, and it always installs the controller's
 * certificate handler. It then applies the same option set as the plain FTP factory, including the
 * JVM default time zone. Options after the passive flag come from the controller or from its site
 * settings, depending on the owner type and on AppState.flowFlag. Every failure is rethrown as
 * TransferFactoryException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.util.TimeZone;

public class ImplicitFtpsTransferFactory implements TransferFactory
{
	/**
	 * Key store type handed to setClientCertificate; it is fixed once at class load.
	 */
	private static final String keyStoreType;

	public FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException
	{
		try
		{
			FtpsImplicitTransfer ftpsTransfer = new FtpsImplicitTransfer(connectionSettings.getHost(), connectionSettings.getUsername(), connectionSettings.getPassword(), connectionSettings.getPort());
			// The certificate is applied first, so a failure to load it stops creation before the
			// handler or any option is set.
			applyCertificate(ftpsTransfer, connectionSettings);
			ftpsTransfer.setCertificateHandler(AppState.controller.getCertificateHandler());
			configureImplicitFtps(ftpsTransfer);
			return ftpsTransfer;
		}
		catch (Exception e)
		{
			throw new TransferFactoryException(e);
		}
	}

	private void configureImplicitFtps(FtpsImplicitTransfer implicitFtpsTransfer) throws Exception
	{
		boolean flowFlag = AppState.flowFlag;
		// The passive mode that takes effect is the controller's value applied a few lines below.
		implicitFtpsTransfer.setPassive(false);
		implicitFtpsTransfer.setEncoding(AppState.controller.getEncoding());
		implicitFtpsTransfer.setTimeout(AppState.controller.getTimeout());
		// The JVM default time zone is read at creation time, so later changes to it do not reach
		// sessions that already exist.
		implicitFtpsTransfer.setTimeZone(TimeZone.getDefault());
		implicitFtpsTransfer.setLoggingEnabled(AppState.controller.isLoggingEnabled());
		implicitFtpsTransfer.setPassive(AppState.controller.isPassive());
		// With flowFlag set, keep-alive is the only option applied after passive mode.
		if(flowFlag) {
			implicitFtpsTransfer.setKeepAlive(AppState.controller.isKeepAlive());
			return;
		} else {
			// An FtpApplet owner supplies NAT, PASV, EPSV and compression from the controller; any
			// other owner uses the site settings, including keep-alive, and returns early.
			if(AppState.controller.getOwner() instanceof FtpApplet) {
				implicitFtpsTransfer.setNatAddress(AppState.controller.getNatAddress());
				implicitFtpsTransfer.setIgnorePasvAddress(AppState.controller.isIgnorePasvAddress());
				implicitFtpsTransfer.setUseEpsv(AppState.controller.isUseEpsv());
				implicitFtpsTransfer.setCompression(AppState.controller.isCompression());
			} else {
				implicitFtpsTransfer.setNatAddress(AppState.controller.getSiteSettings().getNatAddress());
				implicitFtpsTransfer.setIgnorePasvAddress(AppState.controller.getSiteSettings().isIgnorePasvAddress());
				implicitFtpsTransfer.setUseEpsv(AppState.controller.getSiteSettings().isUseEpsv());
				implicitFtpsTransfer.setCompression(AppState.controller.getSiteSettings().isCompression());
				implicitFtpsTransfer.setKeepAlive(AppState.controller.getSiteSettings().isKeepAlive());
				return;
			}

			// This line is reached only on the FtpApplet branch, so keep-alive comes from the
			// controller.
			implicitFtpsTransfer.setKeepAlive(AppState.controller.isKeepAlive());
		}
	}

	/**
	 * Takes the FtpsTransfer supertype, so the implicit transfer passes through the same
	 * certificate path as explicit FTPS.
	 */
	private void applyCertificate(FtpsTransfer transfer, ConnectionSettings connectionSettings) throws TransferException
	{
		if(connectionSettings.isUseCertificate())
		{
			transfer.setClientCertificate(connectionSettings.getCertificatePath(), connectionSettings.getCertificatePassword(), keyStoreType);
		}
	}

	// Decodes the key store type.
	static {
		// Each character is XORed with a key picked by position modulo 5 from 89, 81, 97, 80 and
		// 80; positions 3 and 4 share key 80. For example, position 9 gives 9 % 5 = 4 and so key
		// 80.
		char[] chars = "".toCharArray();
		int length = chars.length;
		for(int pos = 0; length > pos; ++pos) {
			int key;
			switch(pos % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 80;
			}

			chars[pos] = (char)(chars[pos] ^ key);
		}

		keyStoreType = (new String(chars)).intern();
	}
}
