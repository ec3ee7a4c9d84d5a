/*
 * Pairs the S3Object built by GetObject.execute(client, path) with the local File that the
 * object's contents were written to.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public class DownloadResult {

	private final S3Object s3Object;
	private final File file;

	public DownloadResult(S3Object s3Object, File file) {
		this.s3Object = s3Object;
		this.file = file;
	}

	public S3Object getS3Object() {
		return s3Object;
	}

	public File getFile() {
		return file;
	}
}
