/*
 * Receives SDK progress callbacks for one transfer and rebroadcasts them to the TransferListeners
 * registered on an S3Client. progressChanged adds each event's byte count to a running total and
 * fires onProgress with that total, plus the size, paths, object key and transfer type fixed at
 * construction. fireCompleted and fireError forward an event built by the caller unchanged. The
 * client's listener list is read again on every fire, so a listener added mid-transfer gets the
 * later events.
 */
package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

public class ProgressRelay implements ProgressListener {

	private S3Client client = null;
	private long totalBytes;
	private String filePath;
	private String fileName;
	private String objectKey;
	private int transferType;
	
	/**
	 * Running sum of bytes reported so far; starts at 0 and is only changed by progressChanged.
	 */
	private long bytesTransferred;
	
	
	public ProgressRelay(S3Client clientParam, long totalBytesParam, String filePathParam, String fileNameParam, String objectKeyParam, int transferTypeParam) {
		
		client = clientParam;
		totalBytes = totalBytesParam;
		filePath = filePathParam;
		fileName = fileNameParam;
		objectKey = objectKeyParam;
		transferType = transferTypeParam;
		
		bytesTransferred = 0;
	}

	public S3Client getClient() {
		return client;
	}
	public void setClient(S3Client client) {
		this.client = client;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}
	public String getObjectKey() {
		return objectKey;
	}
	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}
	public int getTransferType() {
		return transferType;
	}

	@Override
	public void progressChanged(ProgressEvent event) {
		
		// Each event carries a delta rather than a total, so deltas are summed; events of 4096 and
		// then 1024 bytes give totals of 4096 and then 5120.
		bytesTransferred = bytesTransferred + event.getBytes();
		
		fireProgress(bytesTransferred);
	}
	
	
	/**
	 * The parameter shadows the field, so listeners get whatever total the caller passes.
	 */
	public void fireProgress(long bytesTransferred) {

		// getListenerList returns alternating class and listener entries, so the loop steps by 2
		// and casts the entry after each TransferListener.class marker.
		Object[] listeners = getClient().getListeners().getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			// A new TransferProgressEvent is built for each matching listener, all with the same
			// values.
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1])
				.onProgress(new TransferProgressEvent(getClient(), bytesTransferred, getTotalBytes(), 
						                            getFilePath(), getFileName(), getObjectKey(), getTransferType()));
			}
		}
	}
	
	/**
	 * Same pair walk as fireProgress, but one shared event object goes to every listener.
	 */
	public void fireCompleted(TransferCompletedEvent event) {

		Object[] listeners = getClient().getListeners().getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1])
				.onCompleted(event);
			}//end if
		}//end for
	}

	/**
	 * Same walk as fireCompleted, calling onError instead.
	 */
	public void fireError(TransferErrorEvent event) {

		Object[] listeners = getClient().getListeners().getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TransferListener.class) {
				((TransferListener) listeners[i + 1])
				.onError(event);
			}//end if
		}//end for
	}
}
