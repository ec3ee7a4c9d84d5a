/*
 * Reads an object's metadata by bucket and key without fetching its contents, and turns any
 * failure into S3TransferException.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

public class GetObjectMetadata {

	private final String bucket;
	private final String key;

	public GetObjectMetadata(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public ObjectMetadata execute(S3Client client) throws S3TransferException {
		try {
			return client.getClient().getObjectMetadata(bucket, key);
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
