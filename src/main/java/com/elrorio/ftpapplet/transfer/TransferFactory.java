/*
 * Contract shared by every protocol factory: turn connection settings into a session, and report
 * any failure as TransferFactoryException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public interface TransferFactory
{
	FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException;
}
