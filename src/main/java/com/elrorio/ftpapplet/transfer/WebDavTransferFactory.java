/*
 * Creates a WebDAV session from the connection's host and credentials. When the settings ask for a
 * client certificate, it loads a key store from the certificate path. It then sets the username
 * from the shared controller. Failures while loading the key store become TransferException, and
 * every failure leaves this factory as TransferFactoryException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.TransferException;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.io.FileInputStream;
import java.security.KeyStore;

public class WebDavTransferFactory implements TransferFactory
{
	private static final String keyStoreType;

	public FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException
	{
		try
		{
			WebDavFileTransfer webDav = new WebDavFileTransfer(connectionSettings.getHost(), connectionSettings.getUsername(), connectionSettings.getPassword());
			// The key store is attached before the username is applied, so a certificate error
			// stops creation before any configuration happens.
			applyKeyStore(webDav, connectionSettings);
			configureWebDav(webDav);
			return webDav;
		}
		catch (Exception e)
		{
			throw new TransferFactoryException(e);
		}
	}

	/**
	 * Runs after construction, so the controller's WebDAV username is applied after the connection
	 * settings' username has been passed to the constructor.
	 */
	private void configureWebDav(WebDavFileTransfer webDav) throws Exception
	{
		webDav.setUsername(AppState.controller.getWebDavUsername());
	}

	private void applyKeyStore(WebDavFileTransfer transfer, ConnectionSettings connectionSettings) throws TransferException
	{
		try
		{
			if(connectionSettings.isUseCertificate())
			{
				// Uses the JVM default key store type, with the file at the certificate path as
				// input.
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				FileInputStream in = new FileInputStream(connectionSettings.getCertificatePath());
				// The same password both unlocks the store and is passed on to the transfer. A
				// null certificate password throws here, and that exception is wrapped below like
				// any other.
				keyStore.load(in, connectionSettings.getCertificatePassword().toCharArray());
				in.close();
				transfer.setKeyStore(keyStore, connectionSettings.getCertificatePassword());
			}
		}
		catch (Exception e)
		{
			// Wrapping keeps the original cause, so a load or file error can still be found in the
			// chain of causes.
			throw new TransferException(e.getMessage(), e);
		}
	}

	// Decodes the key store type.
	static {
		// Each character is XORed with a key cycling through 20, 115, 69, 34 and 63 by position
		// modulo 5. For example, position 8 gives 8 % 5 = 3 and so key 34.
		char[] chars = "".toCharArray();
		int length = chars.length;
		for(int pos = 0; length > pos; ++pos) {
			int key;
			switch(pos % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 63;
			}

			chars[pos] = (char)(chars[pos] ^ key);
		}

		keyStoreType = (new String(chars)).intern();
	}
}
