/*
 * Signals a failed transfer; it carries only the S3Client source.
 */
package com.elrorio.inet.s3;

import java.util.EventObject;

public class TransferErrorEvent extends EventObject {

	public TransferErrorEvent(S3Client source) {
		super(source);
	}
}
