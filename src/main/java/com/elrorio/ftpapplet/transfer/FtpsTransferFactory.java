/*
 * Builds an explicit FTPS session from the connection's host, credentials and port. When the
 * settings ask for one, it attaches a client certificate, and it always installs the controller's
 * certificate handler. It then applies the same passive, encoding, timeout, logging, NAT, PASV,
 * EPSV, compression and keep-alive options used for plain FTP, except that no time zone is set.
 * Any failure during these steps is rethrown as TransferFactoryException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public class FtpsTransferFactory implements TransferFactory
{
	/**
	 * Key store type passed with the client certificate; it is set once by the static initializer.
	 */
	private static final String keyStoreType;

	public FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException
	{
		try
		{
			FtpsTransfer ftpsTransfer = new FtpsTransfer(connectionSettings.getHost(), connectionSettings.getUsername(), connectionSettings.getPassword(), connectionSettings.getPort());
			// The certificate is applied before the handler and options, so a bad certificate path
			// or password aborts creation before any option is set.
			applyCertificate(ftpsTransfer, connectionSettings);
			ftpsTransfer.setCertificateHandler(AppState.controller.getCertificateHandler());
			configureFtps(ftpsTransfer);
			return ftpsTransfer;
		}
		catch (Exception e)
		{
			throw new TransferFactoryException(e);
		}
	}

	private void configureFtps(FtpsTransfer ftpsTransfer) throws Exception
	{
		boolean flowFlag = AppState.flowFlag;
		// Overwritten by the controller's passive value two lines below.
		ftpsTransfer.setPassive(false);
		ftpsTransfer.setEncoding(AppState.controller.getEncoding());
		ftpsTransfer.setTimeout(AppState.controller.getTimeout());
		ftpsTransfer.setLoggingEnabled(AppState.controller.isLoggingEnabled());
		ftpsTransfer.setPassive(AppState.controller.isPassive());
		// With flowFlag set, only keep-alive is applied and the NAT, PASV, EPSV and compression
		// options are skipped.
		if(flowFlag) {
			ftpsTransfer.setKeepAlive(AppState.controller.isKeepAlive());
			return;
		} else {
			// An FtpApplet owner supplies the options from the controller; any other owner uses
			// the site settings, including keep-alive, and returns early.
			if(AppState.controller.getOwner() instanceof FtpApplet) {
				ftpsTransfer.setNatAddress(AppState.controller.getNatAddress());
				ftpsTransfer.setIgnorePasvAddress(AppState.controller.isIgnorePasvAddress());
				ftpsTransfer.setUseEpsv(AppState.controller.isUseEpsv());
				ftpsTransfer.setCompression(AppState.controller.isCompression());
			} else {
				ftpsTransfer.setNatAddress(AppState.controller.getSiteSettings().getNatAddress());
				ftpsTransfer.setIgnorePasvAddress(AppState.controller.getSiteSettings().isIgnorePasvAddress());
				ftpsTransfer.setUseEpsv(AppState.controller.getSiteSettings().isUseEpsv());
				ftpsTransfer.setCompression(AppState.controller.getSiteSettings().isCompression());
				ftpsTransfer.setKeepAlive(AppState.controller.getSiteSettings().isKeepAlive());
				return;
			}
			
			// This line is reached only on the FtpApplet branch.
			ftpsTransfer.setKeepAlive(AppState.controller.isKeepAlive());
		}
	}

	private void applyCertificate(FtpsTransfer transfer, ConnectionSettings connectionSettings) throws TransferException
	{
		// When certificates are off, nothing is attached and the transfer keeps no client
		// certificate.
		if(connectionSettings.isUseCertificate())
		{
			transfer.setClientCertificate(connectionSettings.getCertificatePath(), connectionSettings.getCertificatePassword(), keyStoreType);
		}
	}

	// Decodes the key store type.
	static {
		// Each character is XORed with a key cycling through 92, 46, 42, 87 and 110 by position
		// modulo 5. For example, position 6 gives 6 % 5 = 1 and so key 46.
		char[] chars = "".toCharArray();
		int length = chars.length;
		for(int pos = 0; length > pos; ++pos) {
			int key;
			switch(pos % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 110;
			}

			chars[pos] = (char)(chars[pos] ^ key);
		}

		keyStoreType = (new String(chars)).intern();
	}
}
