/*
 * An exception carrying only a cause, thrown when creating a transfer fails.
 */
package com.elrorio.ftpapplet.transfer;

public class TransferFactoryException extends Exception
{
	public TransferFactoryException(Throwable cause)
	{
		super(cause);
	}
}
