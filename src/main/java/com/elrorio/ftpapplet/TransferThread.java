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
		Object localObject = null;
		try {
			FileTransferSession localSession = this.application.getTransfer();
			if (!bool) {
				if (!localSession.isOpen()) {
					this.application.prepareSession();
					this.connection = this.application.getTransfer();
					this.connection.setLocalDirectory(localSession.getLocalDirectory());
				}
				localSession = this.connection;
			}
			Enumeration localEnumeration = localSession.listEntries();
			Vector localVector = new Vector();
			while (localEnumeration.hasMoreElements()) {
				localVector.add(localEnumeration.nextElement());
				if (bool)
					break;
			}
			int j = this.files.size();
			int k = this.application.getThreadCount();
			Vector localVector1 = new Vector();
			int i = 0;
			while ((bool) || (i < k)) {
				localVector1.add(new Vector());
				i++;
				if (bool)
					break;
			}
			// files are dealt round-robin over the per-thread lists
			int slot = 0;
			i = 0;
			while ((bool) || (i < j)) {
				if ((!bool) && (slot >= localVector1.size())) {
					slot = 0;
				}
				Vector localObject1 = (Vector) localVector1
						.get(slot);
				localObject1.add(this.files.get(i));
				localVector1.setElementAt(localObject1, slot++);
				i++;
				if (bool)
					break;
			}
			Vector localVector2 = new Vector();
			i = 0;
			while ((bool) || (i < localVector1.size())) {
				int m = ((Vector) localVector1
						.get(i)).size();
				if (bool)
					break;
				if (m != 0) {
					TransferWorker localTransferWorker = new TransferWorker(
							this.application,
							(Vector) localVector1.get(i),
							localVector);
					localTransferWorker
							.setChunkSize(this.chunkSize);
					localVector2.add(localTransferWorker);
				}
				i++;
			}
			i = 0;
			while ((bool) || (i < localVector2.size())) {
				((TransferWorker) localVector2.get(i)).start();
				i++;
				if (bool)
					break;
			}
			i = 0;
			while ((bool) || (i < localVector2.size())) {
				if (((TransferWorker) localVector2.get(i)).isActive()) {
					try {
						Thread.sleep(100L);
						i--;
					} catch (Exception localException2) {
					}
				}
				i++;
				if (bool)
					break;
			}
			this.application.notifyFinished();
		} catch (Exception localException1) {
			localException1.printStackTrace();
			this.application.notifyFinished();
		} finally {
			if ((!bool)&&(this.application.restoresAfterTransfer())) {
				if ((bool) || (this.finalDirectory != null))
					this.connection
							.setLocalDirectory(this.finalDirectory);
				this.application.getLogger().flush();
			}
			this.running = false;
		}
	}

	public void setChunkSize(long paramLong) {
		this.chunkSize = paramLong;
	}

	public void setLocalDirectories(File directory, File finalDirectory) {
		this.connection.setLocalDirectory(directory);
		this.finalDirectory = finalDirectory;
	}

	public boolean isRunning() {
		return this.running;
	}

}
