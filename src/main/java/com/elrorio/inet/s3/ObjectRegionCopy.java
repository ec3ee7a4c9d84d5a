package com.elrorio.inet.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.Region;

/**
 * Copies an object in place (S3 needs its metadata sent again for that) through the
 * endpoint of the region its bucket lives in.
 */
public class ObjectRegionCopy {

	private final String bucket;
	private final String key;
	private final Region region;

	public ObjectRegionCopy(String bucket, String key, Region region) {
		this.bucket = bucket;
		this.key = key;
		this.region = region;
	}

	public void execute(S3Client client) throws S3TransferException {
		try {
			AmazonS3 s3 = client.getClient();
			s3.setRegion(region.toAWSRegion());
			s3.copyObject(new CopyObjectRequest(bucket, key, bucket, key).withNewObjectMetadata(s3.getObjectMetadata(bucket, key)));
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
