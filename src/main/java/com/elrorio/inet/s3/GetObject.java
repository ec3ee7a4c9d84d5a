/*
 * Fetches one object by bucket and key, either as the SDK's S3Object or saved into a local file.
 * Both overloads turn any failure into S3TransferException.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public class GetObject {

	private final String bucket;
	private final String key;

	public GetObject(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public S3Object execute(S3Client client) throws S3TransferException {
		try {
			// The returned S3Object comes straight from the SDK.
			return client.getClient().getObject(bucket, key);
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the object into the file at path. getObject(request, file) returns only metadata, so
	 * an S3Object is put together by hand from the bucket, key and that metadata; no content
	 * stream is set on it.
	 */
	public DownloadResult execute(S3Client client, String path) throws S3TransferException {
		try {
			File file = new File(path);
			ObjectMetadata metadata = client.getClient().getObject(new GetObjectRequest(bucket, key), file);
			S3Object object = new S3Object();
			object.setBucketName(bucket);
			object.setKey(key);
			object.setObjectMetadata(metadata);
			return new DownloadResult(object, file);
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
