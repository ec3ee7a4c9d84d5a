/*
 * Builds a FileTransferClient session from the connection's host, port, credentials and security
 * mode. It sets the binary mode, the connection limit and resumption from the same settings. After
 * that, a file filter is either installed from a size limit and a list of patterns, or cleared.
 * When AppState.flowFlag is set, the filter is cleared and logging is not configured.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.CsvUtil;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

public class StandardFtpTransferFactory implements TransferFactory
{
	public FileTransferSession createTransfer(ConnectionSettings connectionSettings)
	{
		
		boolean flowFlag = AppState.flowFlag;
		FileTransferClient transfer = new FileTransferClient(connectionSettings.getHost(), connectionSettings.getPort(), connectionSettings.getUsername(),
				connectionSettings.getPassword(), SecurityMode.fromValue(connectionSettings.getSecurityMode()));
		transfer.setBinaryMode(connectionSettings.isBinaryMode());
		transfer.setMaxConnections(connectionSettings.getMaxConnections());
		
		transfer.setResumable(connectionSettings.isResumable());
		if(flowFlag) {

			transfer.clearFileFilter();
			return transfer;
		}

		transfer.setLoggingEnabled(AppState.controller.isLoggingEnabled());
		if(connectionSettings.isFileFilterEnabled()) {
			String size = connectionSettings.getFileFilterSize();
			String pattern = connectionSettings.getFileFilterPatterns();
			// The patterns are kept as one comma-separated string and split into an array here.
			String[] patterns = CsvUtil.split(pattern);

			try {
				// The size must parse as a long. For example, "1048576" installs a 1048576 limit,
				// while "abc" or a null size throws NumberFormatException. In that case only the
				// stack trace is printed, no limiter is set, and the filter is not cleared.
				transfer.setFileLimiter(new Long(size), patterns);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}

			return transfer;
		}

		transfer.clearFileFilter();

		return transfer;
	}
}
