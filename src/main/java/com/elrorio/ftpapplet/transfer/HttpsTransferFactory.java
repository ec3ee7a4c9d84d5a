/*
 * Creates an S3 session over HTTPS, using the username and password as credentials and the
 * connection's endpoint as the target. Buffer size hints, the connection limit and the retry count
 * are read from the shared controller. It differs from the HTTP factory only in the protocol and
 * in leaving the shared flags untouched.
 */
package com.elrorio.ftpapplet.transfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public class HttpsTransferFactory implements TransferFactory
{
	@Override
	public FileTransferSession createTransfer(ConnectionSettings connectionSettings)
			throws TransferFactoryException
	{
		ClientConfiguration config = new ClientConfiguration();
		FtpAppletController controller = AppState.controller;
		config.setSocketBufferSizeHints(controller.getSendBufferSize(), controller.getReceiveBufferSize());
		config.setMaxConnections(controller.getMaxConnections());
		config.setMaxErrorRetry(controller.getMaxErrorRetry());
		config.setProtocol(Protocol.HTTPS);

		return new S3Transfer(connectionSettings.getUsername(), connectionSettings.getPassword(), config, connectionSettings.getEndpoint());
	}
}
