/*
 * Turns bucket versioning on or off in one call. The constructor fixes the bucket and a flag, and
 * execute sends them through the client's SDK object.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.BucketVersioningConfiguration;
import com.amazonaws.services.s3.model.SetBucketVersioningConfigurationRequest;

public class BucketVersioning {

	private final String bucket;
	private final boolean enabled;

	public BucketVersioning(String bucket, boolean enabled) {
		this.bucket = bucket;
		this.enabled = enabled;
	}

	public void execute(S3Client client) throws S3TransferException {
		try {
			// A true flag maps to the ENABLED status and false to SUSPENDED; there is no third
			// choice.
			BucketVersioningConfiguration configuration = new BucketVersioningConfiguration(
					enabled ? BucketVersioningConfiguration.ENABLED : BucketVersioningConfiguration.SUSPENDED);
			client.getClient().setBucketVersioningConfiguration(new SetBucketVersioningConfigurationRequest(bucket, configuration));
		} catch (Exception e) {
			// Any failure, runtime SDK exceptions included, is rethrown as the checked
			// S3TransferException with the same message and the original as its cause.
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
