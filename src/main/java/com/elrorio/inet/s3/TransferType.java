/*
 * Holds the int transfer-kind constants for TransferProgressEvent. Only UPLOAD (0) is defined, and
 * the private constructor prevents creating instances.
 */
package com.elrorio.inet.s3;

public final class TransferType {

	public static final int UPLOAD = 0;

	private TransferType() {
	}
}
