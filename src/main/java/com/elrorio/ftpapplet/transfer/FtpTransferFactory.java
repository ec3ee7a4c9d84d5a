/*
 * Builds a plain FTP session from the connection's host, credentials and port. It then copies
 * transfer options from the shared AppState.controller. Options after the passive flag come either
 * from the controller itself or from its site settings, depending on whether the controller is
 * owned by an FtpApplet; AppState.flowFlag decides whether that part is applied at all.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.util.TimeZone;

public class FtpTransferFactory implements TransferFactory
{
	public FileTransferSession createTransfer(ConnectionSettings connectionSettings)
	{
		FtpTransfer ftpTransfer = new FtpTransfer(connectionSettings.getHost(), connectionSettings.getUsername(), connectionSettings.getPassword(), connectionSettings.getPort());
		configureFtpTransfer(ftpTransfer);
		return ftpTransfer;
	}

	private void configureFtpTransfer(FtpTransfer ftpTransfer)
	{
		boolean flowFlag = AppState.flowFlag;
		// The final passive mode is the controller's value set a few lines below, not this false.
		ftpTransfer.setPassive(false);
		ftpTransfer.setEncoding(AppState.controller.getEncoding());
		ftpTransfer.setTimeout(AppState.controller.getTimeout());
		ftpTransfer.setTimeZone(TimeZone.getDefault());
		ftpTransfer.setLoggingEnabled(AppState.controller.isLoggingEnabled());
		ftpTransfer.setPassive(AppState.controller.isPassive());
		// With flowFlag set, only keep-alive is applied, and the NAT address, PASV, EPSV and
		// compression options are left untouched.
		if(flowFlag) {
			ftpTransfer.setKeepAlive(AppState.controller.isKeepAlive());
			return;
		} else {
			// An FtpApplet owner supplies these options from the controller itself; any other
			// owner takes all five from the controller's site settings and returns early.
			if(AppState.controller.getOwner() instanceof FtpApplet) {
				ftpTransfer.setNatAddress(AppState.controller.getNatAddress());
				ftpTransfer.setIgnorePasvAddress(AppState.controller.isIgnorePasvAddress());
				ftpTransfer.setUseEpsv(AppState.controller.isUseEpsv());
				ftpTransfer.setCompression(AppState.controller.isCompression());
			} else {
				ftpTransfer.setNatAddress(AppState.controller.getSiteSettings().getNatAddress());
				ftpTransfer.setIgnorePasvAddress(AppState.controller.getSiteSettings().isIgnorePasvAddress());
				ftpTransfer.setUseEpsv(AppState.controller.getSiteSettings().isUseEpsv());
				ftpTransfer.setCompression(AppState.controller.getSiteSettings().isCompression());
				ftpTransfer.setKeepAlive(AppState.controller.getSiteSettings().isKeepAlive());
				return;
			}

			// This line is reached only on the FtpApplet branch, so keep-alive here comes from the
			// controller rather than from the site settings.
			ftpTransfer.setKeepAlive(AppState.controller.isKeepAlive());
		}
	}
}
