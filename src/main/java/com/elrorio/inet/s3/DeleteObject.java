/*
 * Deletes one object, named by bucket and key, through the client's SDK object. Any failure is
 * rethrown as S3TransferException.
 */
package com.elrorio.inet.s3;

public class DeleteObject {

	private final String bucket;
	private final String key;

	public DeleteObject(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void execute(S3Client client) throws S3TransferException {
		try {
			client.getClient().deleteObject(bucket, key);
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
