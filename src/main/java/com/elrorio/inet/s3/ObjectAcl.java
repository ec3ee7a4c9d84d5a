package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;

/**
 * Makes an object readable by everyone, so that its URL (ObjectUrlBuilder) can be opened.
 */
public class ObjectAcl {

	private final String bucket;
	private final String key;

	public ObjectAcl(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void execute(S3Client client) throws S3TransferException {
		try {
			client.getClient().setObjectAcl(bucket, key, CannedAccessControlList.PublicRead);
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
