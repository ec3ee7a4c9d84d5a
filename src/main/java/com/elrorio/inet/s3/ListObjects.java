/*
 * Collects up to batchSize object summaries under a prefix, following the SDK's truncated listings
 * page after page until it has enough or the listing ends.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import java.util.List;

public class ListObjects {

	/** S3 returns at most this many keys per request. */
	private static final int PAGE_SIZE = 1000;

	private final String bucket;
	private final String prefix;
	private final int batchSize;

	public ListObjects(String bucket, String prefix, int batchSize) {
		this.bucket = bucket;
		this.prefix = prefix;
		this.batchSize = batchSize;
	}

	/** Lists up to batchSize objects under the prefix, page by page. */
	public List<S3ObjectSummary> execute(S3Client client) throws S3TransferException {
		try {
			List<S3ObjectSummary> result = new ArrayList<S3ObjectSummary>();
			ObjectListing listing = client.getClient().listObjects(new ListObjectsRequest()
					.withBucketName(bucket).withPrefix(prefix).withMaxKeys(Math.min(batchSize, PAGE_SIZE)));
			while (true) {
				for (S3ObjectSummary summary : listing.getObjectSummaries()) {
					// The size is checked before each add, so the result stops at exactly
					// batchSize. With batchSize 2500 and pages of 1000, execute returns after
					// taking 500 from the third page. With batchSize 0, the first summary ends the
					// loop and an empty list comes back.
					if (result.size() == batchSize) {
						return result;
					}
					result.add(summary);
				}
				// A page that is not truncated is the last one, so the result may hold fewer than
				// batchSize items.
				if (!listing.isTruncated()) {
					return result;
				}
				listing = client.getClient().listNextBatchOfObjects(listing);
			}
		} catch (Exception e) {
			throw new S3TransferException(e.getMessage(), e);
		}
	}
}
