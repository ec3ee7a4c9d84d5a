/*
 * Assembles an SFTP session in fixed steps: SSH parameters first, then an SFTP configuration that
 * reuses the host key verifier stored in those parameters, then the transfer itself. After that,
 * logging, the initial directory and the password are applied from the shared controller. The
 * three protected steps are hooks that subclasses can replace. The shared flags AppState.flowFlag
 * and Checks.flowFlag select between branches, and one of them is flipped while the parameters are
 * built.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.files.Checks;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.HostKeyConfirmer;
import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;

public class SftpTransferFactory implements TransferFactory
{
	public FileTransferSession createTransfer(ConnectionSettings connectionSettings)
	{
		SshParameters parameters = createParameters(connectionSettings);
		// Must run after createParameters, because the configuration copies its host key verifier
		// from these parameters.
		SftpConfiguration configuration = createConfiguration(parameters);
		SftpTransfer transfer = new SftpTransfer(parameters, configuration);
		transfer.setLoggingEnabled(AppState.controller.isLoggingEnabled());
		((Sftp)transfer.getConfig()).disableFileAccessLogging();
		configureTransfer(transfer);
		return transfer;
	}

	protected SshParameters createParameters(ConnectionSettings connectionSettings)
	{
		boolean flowFlag = AppState.flowFlag;
		SshParameters parameters = new SshParameters(connectionSettings.getHost(), connectionSettings.getPort(), connectionSettings.getUsername(), connectionSettings.getPassword());
		// A private key is attached only when the path is non-null, and only if the settings ask
		// for key authentication or flowFlag is set. The password is passed in either case.
		if(flowFlag || connectionSettings.isUsePrivateKey())
		{
			if(connectionSettings.getPrivateKeyPath() != null)
			{
				parameters.setPrivateKey(new File(connectionSettings.getPrivateKeyPath()), connectionSettings.getPrivateKeyPassphrase());
			}
		}
		// Goes through the overridable createHostKeyVerifier, so subclasses can change host key
		// handling without touching the rest of the setup.
		parameters.setHostKeyVerifier(createHostKeyVerifier(connectionSettings)); 
		// 0x400000 is 4,194,304 bytes, which is 4 MiB, for both the send buffer and the receive
		// buffer.
		parameters.getConnectionParameters().setSendBufferSize(0x400000);
		parameters.getConnectionParameters().setReceiveBufferSize(0x400000);
		parameters.setReadingTimeout(0L);
		// When AppState.flowFlag is set, the shared Checks.flowFlag is inverted, and the HTTP
		// factory reads that flag on later calls.
		if(flowFlag)
		{
			Checks.flowFlag = !Checks.flowFlag;
		}
		return parameters;
	}

	protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings connectionSettings)
	{
		return new HostKeyConfirmer(AppState.controller, connectionSettings);
	}

	protected SftpConfiguration createConfiguration(SshParameters parameters)
	{
		boolean flowFlag = AppState.flowFlag;
		SftpConfiguration sftpConfiguration = new SftpConfiguration();
		AppState.configure(sftpConfiguration);
		// The same verifier object is used both in the SSH parameters and in the transport
		// configuration.
		sftpConfiguration.getSshConfiguration().getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());

		// With flowFlag set, the subsystem reply is not awaited and the adaptive connection
		// setting is left at whatever AppState.configure produced.
		if(flowFlag)
		{
			sftpConfiguration.setStartSubsystemReplyNeeded(false);
			return sftpConfiguration;
		}

		sftpConfiguration.setUseAdaptiveConnection(false);

		// An FtpApplet owner supplies the reply setting from the controller; any other owner takes
		// it from the site settings.
		if(AppState.controller.getOwner() instanceof FtpApplet)
		{
			sftpConfiguration.setStartSubsystemReplyNeeded(AppState.controller.isStartSubsystemReplyNeeded());
		} else
		{
			sftpConfiguration.setStartSubsystemReplyNeeded(AppState.controller.getSiteSettings().isStartSubsystemReplyNeeded());
		}
		return sftpConfiguration;
	}

	/**
	 * This runs after construction, so the directory and password from the controller are set on
	 * the finished transfer.
	 */
	protected void configureTransfer(SftpTransfer sftpTransfer)
	{
		FtpAppletController controller = AppState.controller;
		sftpTransfer.setDirectory(controller.getInitialDirectory());
		sftpTransfer.setPassword(controller.getSftpPassword());
	}
}
