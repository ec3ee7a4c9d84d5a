/*
 * Progress snapshot of one S3 transfer: bytes done and the total, the local path and name, the
 * object key, and an int transfer type of the kind defined in TransferType.
 */
package com.elrorio.inet.s3;

import java.util.EventObject;

public class TransferProgressEvent extends EventObject {

	private final long bytesTransferred;
	private final long totalBytes;
	private final String filePath;
	private final String fileName;
	private final String objectKey;
	/**
	 * Compared against TransferType constants such as UPLOAD.
	 */
	private final int transferType;

	public TransferProgressEvent(S3Client source, long bytesTransferred, long totalBytes, String filePath, String fileName, String objectKey, int transferType) {
		super(source);
		this.bytesTransferred = bytesTransferred;
		this.totalBytes = totalBytes;
		this.filePath = filePath;
		this.fileName = fileName;
		this.objectKey = objectKey;
		this.transferType = transferType;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public int getTransferType() {
		return transferType;
	}
}
