/*
 * Reports a finished transfer with its file name, URL and file path. The source must be an
 * S3Client, since the constructor's type requires it.
 */
package com.elrorio.inet.s3;

import java.util.EventObject;

public class TransferCompletedEvent extends EventObject {

	private final String fileName;
	private final String url;
	private final String filePath;

	public TransferCompletedEvent(S3Client source, String fileName, String url, String filePath) {
		super(source);
		this.fileName = fileName;
		this.url = url;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}
}
