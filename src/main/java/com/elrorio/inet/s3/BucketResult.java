/*
 * Wraps the SDK Bucket that CreateBucket.execute gets back from createBucket.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Bucket;

public class BucketResult {

	private final Bucket bucket;

	public BucketResult(Bucket bucket) {
		this.bucket = bucket;
	}

	public Bucket getBucket() {
		return bucket;
	}
}
