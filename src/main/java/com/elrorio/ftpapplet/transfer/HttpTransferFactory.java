/*
 * Creates an S3 session over plain HTTP. The username and password serve as its credentials, and
 * the connection's endpoint is the target. Socket buffer hints, the connection limit and the retry
 * count come from the shared controller.
 */
package com.elrorio.ftpapplet.transfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.files.Checks;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public class HttpTransferFactory implements TransferFactory
{

	@Override
	public FileTransferSession createTransfer(ConnectionSettings connectionSettings)
			throws TransferFactoryException
	{
		boolean flowFlag = AppState.flowFlag;
		ClientConfiguration config = new ClientConfiguration();
		FtpAppletController controller = AppState.controller;
		config.setSocketBufferSizeHints(controller.getSendBufferSize(), controller.getReceiveBufferSize());
		config.setMaxConnections(controller.getMaxConnections());
		config.setMaxErrorRetry(controller.getMaxErrorRetry());
		config.setProtocol(Protocol.HTTP);
		// The ClientConfiguration must be complete before this call, because it is handed to the
		// S3Transfer constructor.
		S3Transfer transfer = new S3Transfer(connectionSettings.getUsername(), connectionSettings.getPassword(), config, connectionSettings.getEndpoint());

		// When Checks.flowFlag is set, the shared AppState.flowFlag is replaced with the negation
		// of the value read at the start of this method. This changes which branches the other
		// factories take on later calls.
		if(Checks.flowFlag) {
			AppState.flowFlag = !flowFlag;
		}

		return transfer;
	}
}
