/*
 * Creates a bucket in a given region through the client's SDK object, and returns the new Bucket
 * wrapped in a BucketResult.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Region;

public class CreateBucket {

	private final String bucket;
	private final Region region;

	public CreateBucket(String bucket, Region region) {
		this.bucket = bucket;
		this.region = region;
	}

	public BucketResult execute(S3Client client) throws S3TransferException {
		try {
			return new BucketResult(client.getClient().createBucket(bucket, region));
		} catch (Exception e) {
			// Any failure is rethrown as S3TransferException with the original as its cause.
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
