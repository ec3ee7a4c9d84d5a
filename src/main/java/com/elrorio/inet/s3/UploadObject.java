/*
 * Uploads one object to a bucket from either a File or an InputStream, with user metadata and an
 * optional server-side encryption setting, and reports progress and completion to the S3Client's
 * TransferListeners. The public constructors all go through one private constructor, and each
 * public form sets either a file or a stream. upload and uploadForResult build the same
 * PutObjectRequest with a ProgressRelay attached, send it through the SDK client, then fire a
 * completed event. uploadForResult also returns the SDK result. Metadata must be added with
 * addMetadata before the upload call.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.filetransfer.FileTransferConstants;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

public class UploadObject {

	private String bucket = null;
	private String key = null;
	private File file = null;
	private boolean serverSideEncryption = false;
	private InputStream stream = null;
	/**
	 * User metadata sent with the object. Keys are unique because addMetadata refuses a repeat,
	 * and Hashtable throws NullPointerException on a null key or value.
	 */
	private Hashtable<String, String> metadata = null;

	/**
	 * Decoded once at class load. Index 0 is the encryption setting, 7 and 8 frame the
	 * duplicate-key message, and the rest feed toString.
	 */
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	// reverses the XOR encoding of the string table
	private static String decode(String encoded) {
		// Same position-modulo-5 XOR pass as the other decoders, with this class's own five
		// values.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public UploadObject(String bucketParam, String keyParam, String fileParam) {
		// The path string becomes a File here, so upload takes its file branch.
		this(bucketParam, keyParam, new File(fileParam), null, false);
	}

	public UploadObject(String bucketParam, String keyParam, File fileParam) {
		this(bucketParam, keyParam, fileParam, null, false);
	}

	public UploadObject(String bucketParam, String keyParam, File fileParam, boolean serverSideEncryptionParam) {
		this(bucketParam, keyParam, fileParam, null, serverSideEncryptionParam);
	}

	/**
	 * No file is set, so upload takes the stream branch and sets no content length.
	 */
	public UploadObject(String bucket, String key, InputStream streamParam) {
		this(bucket, key, null, streamParam, false);
	}

	private UploadObject(String bucketParam, String keyParam, File fileParam, InputStream streamParam, boolean serverSideEncryptionParam) {

		bucket = bucketParam;
		key = keyParam;
		file = fileParam;
		serverSideEncryption = serverSideEncryptionParam;
		metadata = new Hashtable<String, String>();
		stream = streamParam;
	}

	public void setServerSideEncryption(boolean serverSideEncryptionParam) {
		serverSideEncryption = serverSideEncryptionParam;
	}

	public boolean getServerSideEncryption() {
		return serverSideEncryption;
	}

	public void setBucket(String bucketParam) {
		bucket = bucketParam;
	}

	public String getBucket() {
		return bucket;
	}

	public void setKey(String keyParam) {
		key = keyParam;
	}

	public String getKey() {
		return key;
	}

	private File getFile() {
		return file;
	}

	private InputStream getStream() {
		return stream;
	}

	public void addMetadata(String keyParam, String valueParam) throws S3TransferException {

		// A second call with the same key throws instead of overwriting, and the first value is
		// kept.
		if(!metadata.containsKey(keyParam))
		{
			//add the metadata
			metadata.put(keyParam, valueParam);
		}
		else
		{
			//already has metadata
			throw new S3TransferException(STRINGS[8]+keyParam+STRINGS[7]);
		}
	}

	public void upload(S3Client client) throws S3TransferException {
		
		try{

			//determine input stream
			PutObjectRequest request = null;
			long totalBytes = 0;
			String filePath = null;
			String fileName = null;
			// The file wins when both are set. Only the file branch fills totalBytes, path and
			// name, so a stream upload reports total 0 and null names to listeners.
			if(getFile() != null)
			{
				//use file
				totalBytes = getFile().length();
				filePath = getFile().getAbsolutePath();
				fileName = getFile().getName();
				request = new PutObjectRequest(getBucket(), getKey(), getFile());
			}
			else if(getStream() != null)
			{
				//use input stream
				request = new PutObjectRequest(getBucket(), getKey(), getStream(), null);
			}
			
			//set object properties
			ObjectMetadata meta = new ObjectMetadata();
			// The metadata table is read at send time.
			meta.setUserMetadata(metadata);
			
			if(getFile() != null)
			{
				// Content length comes from the file; for a stream, none is set here.
				meta.setContentLength(getFile().length());
			}
			if(getServerSideEncryption())
			{
				// The encryption setting is added only when the flag is true.
				meta.setServerSideEncryption(STRINGS[0]);
			}
			
			//set metadata for the object
			request.setMetadata(meta);
			
			//setup progress listener
			ProgressRelay relay = new ProgressRelay(client, totalBytes, filePath, fileName, getBucket()+ FileTransferConstants.PATH_SEPARATOR +getKey(), TransferType.UPLOAD);
			// The relay's object key is the bucket, the path separator and the key joined in that
			// order. The SDK calls the relay's progressChanged while putObject runs.
			request.setProgressListener(relay);
			
			//send the request
			client.getClient().putObject(request);
			
			//send the complete event
			relay.fireCompleted( new TransferCompletedEvent(client, fileName, ObjectUrlBuilder.build(key, fileName), filePath) );

		}catch(Exception e)
		{
			// Any exception, from the SDK or from a listener callback, is rethrown as
			// S3TransferException. The completed event fires only after putObject returns, and no
			// error event is fired here.
			throw new S3TransferException(e.getMessage(), e);
		}//end try/catch
	}

	/**
	 * Same steps as upload, but keeps the PutObjectResult and returns it.
	 */
	public PutObjectResult uploadForResult(S3Client client) throws S3TransferException {

		try{
			
			//determine input stream
			PutObjectRequest request = null;
			long totalBytes = 0;
			String filePath = null;
			String fileName = null;
			if(getFile() != null)
			{
				//use file
				totalBytes = getFile().length();
				filePath = getFile().getAbsolutePath();
				fileName = getFile().getName();
				request = new PutObjectRequest(getBucket(), getKey(), getFile());
			}
			else if(getStream() != null)
			{
				//use input stream
				request = new PutObjectRequest(getBucket(), getKey(), getStream(), null);
			}
			
			//set object properties
			ObjectMetadata meta = new ObjectMetadata();
			meta.setUserMetadata(metadata);
			
			// Reads the field directly rather than through getFile; the value is the same.
			if(file != null)
			{
				meta.setContentLength(file.length());
			}
			if(getServerSideEncryption())
			{
				meta.setServerSideEncryption(STRINGS[0]);
			}
			
			//set metadata for the object
			request.setMetadata(meta);
			
			//setup progress listener
			ProgressRelay relay = new ProgressRelay(client, totalBytes, filePath, fileName, getBucket()+ FileTransferConstants.PATH_SEPARATOR +getKey(), TransferType.UPLOAD);
			request.setProgressListener(relay);
			
			//send the request
			PutObjectResult result = client.getClient().putObject(request);
			
			//send the complete event
			relay.fireCompleted( new TransferCompletedEvent(client, fileName, ObjectUrlBuilder.build(key, fileName), filePath) );
			
			// Returned only after the completed event has gone to every listener.
			return result;

		}catch(Exception e)
		{
			throw new S3TransferException(e.getMessage(), e);
		}//end try/catch
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// Field order in the text is bucket, key, file and encryption flag, with entry 1 between
		// each.
		builder.append(STRINGS[6]);
		builder.append(STRINGS[4]);
		builder.append(getBucket());
		builder.append(STRINGS[1]);
		builder.append(STRINGS[3]);
		builder.append(getKey());
		builder.append(STRINGS[1]);
		builder.append(STRINGS[2]);
		builder.append(getFile());
		builder.append(STRINGS[1]);
		builder.append(STRINGS[5]);
		builder.append(getServerSideEncryption());

		return builder.toString();
	}

}
