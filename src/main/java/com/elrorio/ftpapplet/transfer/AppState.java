package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.SshConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The controller of the program and the transfer factory for the protocol of
 * a site.
 */
public class AppState
{
	public static FtpAppletController controller;
	public static boolean flowFlag;
	public static boolean dbcsSupport;
	public static boolean pevCommand;

	// The protocol ids of the settings form are hidden; the standard names tell
	// the choices apart, and the position where there is none.
	public static final String FTP = "FTP";
	public static final String FTPS = "FTPS";
	public static final String FTPS_IMPLICIT = "2";
	public static final String SFTP = "SFTP";
	public static final String WEBDAV = "WebDAV";
	public static final String HTTP = "HTTP";
	public static final String HTTPS = "HTTPS";
	public static final String STANDARD = "7";
	public static final String SFTP_UNVERIFIED = "8";

	// by name, as ClassNameTransferFactory loads them: a factory needs only its own protocol's classes
	private static final String PACKAGE = TransferFactory.class.getPackage().getName() + ".";

	private static Map<String, String> protocols()
	{
		Map<String, String> classNames = new HashMap<String, String>();
		classNames.put(FTP, PACKAGE + "FtpTransferFactory");
		classNames.put(FTPS, PACKAGE + "FtpsTransferFactory");
		classNames.put(FTPS_IMPLICIT, PACKAGE + "ImplicitFtpsTransferFactory");
		classNames.put(SFTP, PACKAGE + "SftpTransferFactory");
		classNames.put(WEBDAV, PACKAGE + "WebDavTransferFactory");
		classNames.put(HTTP, PACKAGE + "HttpTransferFactory");
		classNames.put(HTTPS, PACKAGE + "HttpsTransferFactory");
		classNames.put(STANDARD, PACKAGE + "StandardFtpTransferFactory");
		classNames.put(SFTP_UNVERIFIED, PACKAGE + "UnverifiedSftpTransferFactory");
		return classNames;
	}

	private static final TransferFactory factory = new ClassNameTransferFactory(protocols());

	/** Gives an SFTP session's SSH transport the protocol's algorithm names. */
	public static void configure(SftpConfiguration sftpConfiguration)
	{
		SshConfiguration.configure(sftpConfiguration.getSshConfiguration().getTransportConfiguration());
	}

	public static FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException
	{
		return factory.createTransfer(connectionSettings);
	}
}
