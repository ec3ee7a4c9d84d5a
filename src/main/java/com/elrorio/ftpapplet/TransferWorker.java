package com.elrorio.ftpapplet;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import com.elrorio.ftpapplet.table.FilePosition;
import com.elrorio.ftpapplet.table.LocalTransferTask;
import com.elrorio.ftpapplet.table.MainWindow;
import com.elrorio.ftpapplet.table.RemoteTransferTask;
import com.elrorio.ftpapplet.table.TempFilePrintStream;
import com.elrorio.ftpapplet.table.TransferEntry;
import com.elrorio.ftpapplet.table.TransferTask;

/**
 * Turns a list of files into rows of the transfer panel and runs them one after another:
 * a PathHolder (a local file and the remote folder) is an upload, a LocalUploadInfo a
 * download. The rows' key is this thread's id.
 */
public class TransferWorker extends Thread {

    private final FtpAppletController controller;
    private final Vector files;
    private final Vector<TransferTask> pending = new Vector<TransferTask>();
    private volatile boolean active = true;
    private volatile boolean stopped;
    private long chunkSize;

    public TransferWorker(FtpAppletController controller, Vector files, Vector remoteListing) {
        this.controller = controller;
        this.files = files;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public boolean isActive() {
        return active;
    }

    public void run() {
        BusyDialogs.addPrimary(1);
        try {
            MainWindow view = controller.getStatusView();
            for (Object file : files) {
                TransferTask task = newTask(file);
                if (view.addItem(new TransferEntry(getId(), task)).isSuccess()) {
                    pending.add(task);
                }
            }
            while (!stopped && !pending.isEmpty()) {
                TransferTask task = pending.remove(0);
                if (task.isFinished()) {
                    continue;
                }
                task.start();
                FilePosition row = new FilePosition(getId(), task.getPath());
                while (view.isRunning(row) && !task.isFinished()) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            active = false;
            BusyDialogs.releasePrimary(controller);
        }
    }

    /** The task of a file, made on the event thread (its window is a Swing frame). */
    private TransferTask newTask(final Object file) throws InterruptedException, InvocationTargetException {
        final TransferTask[] task = new TransferTask[1];
        SwingUtilities.invokeAndWait(() -> task[0] = file instanceof PathHolder
                ? new LocalTransferTask((PathHolder) file, ((PathHolder) file).getFile().isDirectory(), new TempFilePrintStream(), controller, this)
                : new RemoteTransferTask((LocalUploadInfo) file, new TempFilePrintStream(), controller, this, ((LocalUploadInfo) file).isDirLeaf()));
        return task[0];
    }

    /** A task cancelled before it started: its row goes to the finished list. */
    public void cancelTask(TransferTask task) {
        pending.remove(task);
        controller.getStatusView().markFailed(new FilePosition(getId(), task.getPath()), true);
    }

    /** Stops the rest of this worker's list. */
    public void stopTransfer() {
        stopped = true;
        for (TransferTask task : new Vector<TransferTask>(pending)) {
            task.setFinished(true);
        }
    }
}
