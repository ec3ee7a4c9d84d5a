/*
 * Wraps an SDK AmazonS3 client together with a list of TransferListeners and exposes bucket and
 * object operations. Most operations build a one-shot helper object from their arguments and pass
 * this client to it; the helpers read the SDK client back through getClient, and uploads report to
 * the listeners through ProgressRelay. The operations are synchronized on the instance, so one
 * S3Client runs one of them at a time. emptyBucket and MoveObject call other synchronized methods
 * on the same thread, which Java's reentrant monitors allow.
 */
package com.elrorio.inet.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.swing.event.EventListenerList;

public class S3Client {

	private AmazonS3 client = null;
	/**
	 * Swing EventListenerList holding TransferListeners keyed by TransferListener.class;
	 * ProgressRelay walks it directly through getListeners.
	 */
	private EventListenerList listeners = null;

	/**
	 * Fixed message for emptyBucket failures, produced by decode at class load.
	 */
	private static final String EMPTY_BUCKET_FAILED_MESSAGE = decode("");

	// reverses the XOR encoding of the message string
	private static String decode(String encoded) {
		// Same position-modulo-5 XOR pass as the other classes' decoders, with its own five
		// values.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 23;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	
	/**
	 * 
	 * Type: ctor
	 *
	 * @param accessKey The AWS Access Key
	 * @param secretKey The AWS secret Key
	 */
	public S3Client(String accessKey, String secretKey) {
		// Delegates to the credentials constructor, which creates the SDK client and the listener
		// list.
		this( new BasicAWSCredentials(accessKey, secretKey) );
		listeners = new EventListenerList();
	}
	
	
	/**
	 * 
	 * Type: ctor
	 *
	 * @param credentials The AWS credentials
	 */
	public S3Client(BasicAWSCredentials credentials) {
		// Uses the SDK client's default configuration.
		client = new AmazonS3Client(credentials);
		listeners = new EventListenerList();
	}
	
	
	/**
	 * 
	 * Type: ctor
	 *
	 * @param credentials The AWS credentials
	 * @param config The optional client configuration (for proxy settings, etc)
	 */
	public S3Client(BasicAWSCredentials credentials, ClientConfiguration config) {
		client = new AmazonS3Client(credentials, config);
		listeners = new EventListenerList();
	}
	
	
	public EventListenerList getListeners() {
		return listeners;
	}

	public void addTransferListener(TransferListener l) {

		listeners.add(TransferListener.class, l);
	}
	
	public void removeTransferListener(TransferListener l) {
		
		listeners.remove(TransferListener.class, l);
	}
	
	/**
	 * Synchronized like the operations, so replacing the SDK client through setClient waits for a
	 * running operation to finish.
	 */
	public synchronized AmazonS3 getClient() {
		return client;
	}
	public synchronized void setClient(AmazonS3 client) {
		this.client = client;
	}
	
	/**
	 * The upload overloads differ only in how the UploadObject is built. The path form wraps the
	 * string in a File. The stream form has no known length, so its progress events report a total
	 * of 0.
	 */
	public synchronized void upload(String bucket, String key, File file) throws S3TransferException
	{
		UploadObject upload = new UploadObject(bucket, key, file);

		//call the complete upload
		upload.upload(this);
	}
	
	public synchronized void upload(String bucket, String key, File file, boolean serverSideEncryption) throws S3TransferException
	{
		UploadObject upload = new UploadObject(bucket, key, file, serverSideEncryption);

		//call the complete upload
		upload.upload(this);
	}
	
	public synchronized void upload(String bucket, String key, String filePath) throws S3TransferException
	{
		UploadObject upload = new UploadObject(bucket, key, new File(filePath));

		//call the complete upload
		upload.upload(this);
	}
	
	public synchronized void upload(String bucket, String key, InputStream stream) throws S3TransferException
	{
		UploadObject upload = new UploadObject(bucket, key, stream);
		
		//call the complete upload
		upload.upload(this);
	}
	
	public synchronized S3Object getObject(String bucket, String key) throws S3TransferException
	{
		GetObject listing = new GetObject(bucket, key);
		
		return listing.execute(this);
	}
	
	
	/**
	 * Uses GetObject's execute overload that also takes the target path, and returns its
	 * DownloadResult.
	 */
	public synchronized DownloadResult downloadToFile(String bucket, String key, String filePath) throws S3TransferException
	{
		GetObject listing = new GetObject(bucket, key);
		
		return listing.execute(this, filePath);

	}
	
	public synchronized List<S3ObjectSummary> listObjects(String bucket, String prefix, int batchSize) throws S3TransferException
	{
		ListObjects listing = new ListObjects(bucket, prefix, batchSize);
		
		return listing.execute(this);
	}
	
	public synchronized List<S3ObjectSummary> listObjects(String bucket, String prefix) throws S3TransferException
	{
		// Integer.MAX_VALUE is passed as the batch size when the caller gives none.
		ListObjects listing = new ListObjects(bucket, prefix, Integer.MAX_VALUE);
		
		return listing.execute(this);
	}
	
	public synchronized void deleteObject(String bucket, String key) throws S3TransferException
	{
		DeleteObject delete = new DeleteObject(bucket, key);
		
		delete.execute(this);
	}
	
	public synchronized void moveObject(String bucket, String key, String newKey) throws S3TransferException
	{
		MoveObject move = new MoveObject(bucket, key, newKey);
		
		move.moveObject(this);
	}
	
	public synchronized List<Bucket> listBuckets() throws S3TransferException
	{
		ListBuckets listing = new ListBuckets();
		
		return listing.execute(this);
	}
	
	public synchronized BucketResult createBucket(String bucket, Region region) throws S3TransferException
	{
		CreateBucket createBucket = new CreateBucket(bucket, region);
		
		return createBucket.execute(this);
	}
	
	public synchronized void setBucketVersioning(String bucket, boolean versioningEnabled) throws S3TransferException
	{
		BucketVersioning bucketVersioning = new BucketVersioning(bucket, versioningEnabled);
		
		bucketVersioning.execute(this);
	}
	
	/**
	 * Deletes each object that listObjects returns for an empty prefix, one request per key; if
	 * there are no objects, the loop does nothing.
	 */
	public synchronized void emptyBucket(String bucket) throws S3TransferException
	{
		try{
			//get the list of objects in the bucket
			List<S3ObjectSummary> objects = listObjects(bucket, "", Integer.MAX_VALUE);
			
			for(S3ObjectSummary summary : objects)
			{
				//delete one object at a time
				deleteObject(bucket, summary.getKey());
			}
			
		}catch(Exception e)
		{
			// Any failure is rethrown under the fixed message with the cause attached. Deletions
			// made before the failure are not undone.
			throw new S3TransferException(EMPTY_BUCKET_FAILED_MESSAGE, e);
		}
		
	}
	
	public synchronized void setObjectAcl(String bucket, String key) throws S3TransferException
	{
		ObjectAcl objectAcl = new ObjectAcl(bucket, key);
		
		objectAcl.execute(this);
	}
	
	public synchronized void copyObject(String bucket, String key, Region region) throws S3TransferException
	{
		ObjectRegionCopy objectRegionCopy = new ObjectRegionCopy(bucket, key, region);
		
		objectRegionCopy.execute(this);
	}
	
	public synchronized ObjectMetadata getObjectMetadata(String bucket, String key) throws S3TransferException
	{
		GetObjectMetadata getObjectMetadata = new GetObjectMetadata(bucket, key);
		
		return getObjectMetadata.execute(this);
	}
	
}
