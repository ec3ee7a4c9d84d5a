/*
 * Runs a batch transfer in the background. It makes sure the controller's session is open, lists
 * remote entries once, and deals the files round-robin over as many lists as the controller's
 * thread count. It starts a TransferWorker for each non-empty list and polls until every worker is
 * inactive. The controller is notified when the batch ends, whether or not an error occurred, and
 * the local directory may be restored afterwards. Call setChunkSize and setLocalDirectories before
 * start for them to take effect.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferSession;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class TransferThread extends Thread {

	private FileTransferSession connection;
	private FtpAppletController application;
	private Vector files;
	private long chunkSize = 0L;
	private File finalDirectory = null;
	private boolean running = false;

	public TransferThread(FileTransferSession connection,
			FtpAppletController application, Vector files) {
		this.connection = connection;
		this.application = application;
		this.files = files;
	}

	@Override
	public void run() {
		boolean bool = FtpAppletController.bypass;
		this.running = true;
		try {
			// If the controller's session is closed, a new one is prepared and given the old
			// session's local directory, and this.connection then refers to it.
			FileTransferSession session = this.application.getTransfer();
			if (!bool) {
				if (!session.isOpen()) {
					this.application.prepareSession();
					this.connection = this.application.getTransfer();
					this.connection.setLocalDirectory(session.getLocalDirectory());
				}
				session = this.connection;
			}
			// The listing is taken once and shared by every worker.
			Enumeration entries = session.listEntries();
			Vector listing = new Vector();
			while (entries.hasMoreElements()) {
				listing.add(entries.nextElement());
				if (bool)
					break;
			}
			int fileCount = this.files.size();
			int threadCount = this.application.getThreadCount();
			Vector threadFiles = new Vector();
			int i = 0;
			// Example: a thread count of 3 with 7 files yields lists holding files 0, 3 and 6,
			// then 1 and 4, then 2 and 5. A thread count of 0 makes get(0) throw, which is caught
			// below.
			while ((bool) || (i < threadCount)) {
				threadFiles.add(new Vector());
				i++;
				if (bool)
					break;
			}
			// files are dealt round-robin over the per-thread lists
			int slot = 0;
			i = 0;
			while ((bool) || (i < fileCount)) {
				if ((!bool) && (slot >= threadFiles.size())) {
					slot = 0;
				}
				Vector fileList = (Vector) threadFiles
						.get(slot);
				fileList.add(this.files.get(i));
				threadFiles.setElementAt(fileList, slot++);
				i++;
				if (bool)
					break;
			}
			Vector workers = new Vector();
			i = 0;
			while ((bool) || (i < threadFiles.size())) {
				int size = ((Vector) threadFiles
						.get(i)).size();
				if (bool)
					break;
				// When there are fewer files than threads, the empty lists get no worker.
				if (size != 0) {
					TransferWorker worker = new TransferWorker(
							this.application,
							(Vector) threadFiles.get(i),
							listing);
					worker
							.setChunkSize(this.chunkSize);
					workers.add(worker);
				}
				i++;
			}
			i = 0;
			while ((bool) || (i < workers.size())) {
				((TransferWorker) workers.get(i)).start();
				i++;
				if (bool)
					break;
			}
			i = 0;
			while ((bool) || (i < workers.size())) {
				// Decrementing i keeps the index on an active worker, so it is checked again every
				// 100 ms. The loop ends only after each worker, in order, has been seen inactive.
				if (((TransferWorker) workers.get(i)).isActive()) {
					try {
						Thread.sleep(100L);
						i--;
					} catch (Exception ignored) {
					}
				}
				i++;
				if (bool)
					break;
			}
			// The controller is notified on both the normal and the failing path.
			this.application.notifyFinished();
		} catch (Exception e) {
			e.printStackTrace();
			this.application.notifyFinished();
		} finally {
			// When the controller asks for a restore, the local directory is set to finalDirectory
			// (if one was given) and the log is flushed.
			if ((!bool)&&(this.application.restoresAfterTransfer())) {
				if ((bool) || (this.finalDirectory != null))
					this.connection
							.setLocalDirectory(this.finalDirectory);
				this.application.getLogger().flush();
			}
			this.running = false;
		}
	}

	public void setChunkSize(long chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * The directory is applied to the held connection at once, while finalDirectory is applied
	 * only in run's finally block.
	 */
	public void setLocalDirectories(File directory, File finalDirectory) {
		this.connection.setLocalDirectory(directory);
		this.finalDirectory = finalDirectory;
	}

	/**
	 * True only while run is executing.
	 */
	public boolean isRunning() {
		return this.running;
	}

}
