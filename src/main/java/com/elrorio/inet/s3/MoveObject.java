/*
 * Moves an object to a new key within one bucket by copying it through the SDK client held by
 * S3Client and then deleting the original through S3Client.deleteObject. The bucket and both keys
 * are mutable fields read through the getters when moveObject runs, so setters called before that
 * change the source and target. toString joins entries of a static string table with the three
 * field values.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.CopyObjectRequest;

public class MoveObject {

	private String bucket = null;
	private String key = null;
	private String newKey = null;

	/**
	 * Built once at class load by running each literal through decode; toString reads indexes 0 to
	 * 4.
	 */
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode("")
	};

	// reverses the XOR encoding of the string table
	private static String decode(String encoded) {
		// Each character is XORed with one of five fixed values chosen by its position modulo 5,
		// so position 7 uses the case 2 value; running the same pass twice gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned so equal decoded results share one instance.
		return new String(chars).intern();
	}

	public MoveObject(String bucketParam, String keyParam, String newKeyParam) {
		bucket = bucketParam;
		key = keyParam;
		newKey = newKeyParam;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getNewKey() {
		return newKey;
	}

	public void setNewKey(String newKey) {
		this.newKey = newKey;
	}

	public void moveObject(S3Client client) throws S3TransferException {

		try {
			
			//copy the existing object
			CopyObjectRequest request = new CopyObjectRequest(getBucket(), getKey(), getBucket(), getNewKey());
			// Source and destination use the same bucket. If the copy throws, the delete is
			// skipped and the original stays in place; if the delete fails after a good copy, both
			// keys exist.
			client.getClient().copyObject(request);
			
			//delete the original object
			client.deleteObject(getBucket(), getKey());

		} catch (Exception e) {
			// A failure from either call is rethrown as S3TransferException with the cause's
			// message and the cause attached.
			throw new S3TransferException(e.getMessage(), e);
		}

	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// Output order is entries 2 and 3, bucket, entry 1, entry 0, key, entry 1, entry 4, new
		// key; entry 1 is reused between fields.
		builder.append(STRINGS[2]);
		builder.append(STRINGS[3]);
		builder.append(getBucket());
		builder.append(STRINGS[1]);
		builder.append(STRINGS[0]);
		builder.append(getKey());
		builder.append(STRINGS[1]);
		builder.append(STRINGS[4]);
		builder.append(getNewKey());

		return builder.toString();
	}

}
