/*
 * A checked exception that every S3 operation class here throws, wrapping the SDK failure's
 * message and cause.
 */
package com.elrorio.inet.s3;

public class S3TransferException extends Exception {

	public S3TransferException(String message) {
		super(message);
	}

	public S3TransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
