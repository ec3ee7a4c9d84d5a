/*
 * Receives progress, completion and error events for S3 transfers, one method for each event type.
 */
package com.elrorio.inet.s3;

import java.util.EventListener;

public interface TransferListener extends EventListener {

	void onProgress(TransferProgressEvent event);

	void onCompleted(TransferCompletedEvent event);

	void onError(TransferErrorEvent event);
}
