/*
 * Returns every bucket the client's SDK object lists, and turns any failure into
 * S3TransferException.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Bucket;

import java.util.List;

public class ListBuckets {

	public List<Bucket> execute(S3Client client) throws S3TransferException {
		try {
			return client.getClient().listBuckets();
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
