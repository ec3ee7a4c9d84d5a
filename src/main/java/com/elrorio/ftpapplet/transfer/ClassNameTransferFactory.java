/*
 * Picks a protocol-specific factory at run time by looking up the connection's protocol in a map
 * of class names. It creates that class reflectively and delegates the session creation to it.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.files.Checks;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.util.Map;

public class ClassNameTransferFactory implements TransferFactory
{
	/**
	 * Held by reference, so later changes to the caller's map affect which class each protocol
	 * resolves to.
	 */
	private final Map<String, String> classNames;

	public ClassNameTransferFactory(Map<String, String> classNames)
	{
		Checks.checkNotNull(classNames);
		this.classNames = classNames;
	}

	public FileTransferSession createTransfer(ConnectionSettings connectionSettings) throws TransferFactoryException
	{
		try
		{
			// A fresh delegate is created on every call. A missing key, an unknown class, a class
			// that is not a TransferFactory, or a failure inside the delegate all end up wrapped
			// in TransferFactoryException.
			return resolveFactory(connectionSettings).createTransfer(connectionSettings);
		}
		catch (Exception cause)
		{
			throw new TransferFactoryException(cause);
		}
	}

	private TransferFactory resolveFactory(ConnectionSettings connectionSettings) throws Exception
	{
		// An unmapped protocol yields a null name, and Class.forName then throws a
		// NullPointerException. The class must have an accessible no-argument constructor.
		return (TransferFactory)Class.forName(classNames.get(connectionSettings.getProtocol())).newInstance();
	}
}
