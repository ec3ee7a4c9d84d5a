/*
 * An SFTP factory identical to its parent except for the host key verifier. That verifier ends up
 * in both the SSH parameters and the transport configuration.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.ftpapplet.settings.ConnectionSettings;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

public class UnverifiedSftpTransferFactory extends SftpTransferFactory
{
	@Override
	protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings connectionSettings)
	{
		return new NullHostKeyVerifier();
	}
}
