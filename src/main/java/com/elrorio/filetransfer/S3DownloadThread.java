/*
 * Downloads a list of S3 objects into a local directory on its own thread, rebuilding each key's
 * folder path under that directory. The list returned by getSummaries starts empty and is the work
 * list that run walks. The thread works through its own S3Transfer, built from the passed
 * configuration, while the owner supplies the remote directory and receives transfer events. The
 * first failure stops the loop and is kept for getError, and isFinished reports when run has
 * ended.
 */
package com.elrorio.filetransfer;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.digest.DigestAlgorithm;
import com.elrorio.digest.Digests;
import com.elrorio.inet.s3.DownloadResult;
import com.elrorio.inet.s3.GetObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Monitor and download remote S3.
 */
class S3DownloadThread
    extends Thread {

    private List<S3ObjectSummary> summaries = null;
    private S3Transfer config = null;
    private boolean finished = false;
    private boolean verify = false;
    private Exception error = null;
    final S3Transfer owner;

    /**
     * Builds a fresh S3Transfer from config's access and secret keys, then copies in its settings,
     * bucket, listeners and local directory. transferSession becomes the owner, which is
     * registered as a transfer listener on the new client.
     */
    public S3DownloadThread(S3Transfer transferSession, boolean verify, S3Transfer config) {
        owner = transferSession;
        summaries = new Vector<S3ObjectSummary>();
        this.config = new S3Transfer(config.accessKey, config.secretKey);
        this.config.settings = config.getSettings();
        this.config.bucketName = config.getBucketName();
        for (int i = 0; i < config.listeners.size(); i++) {
            this.config.listeners.add(config.listeners.get(i));
        }
        this.config.setLocalDirectory(config.getLocalDirectory());
        this.verify = verify;
        this.config.client().addTransferListener(owner);
    }

    public List<S3ObjectSummary> getSummaries() {
        return summaries;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < summaries.size(); i++) {
                S3ObjectSummary summary = summaries.get(i);
                // The owner's remote directory is removed from the key, and the S3 path separator
                // becomes the local one. For example, if the remote directory is "data/" and
                // PATH_SEPARATOR is "/", the key "data/logs/a.txt" becomes "logs/a.txt", or
                // "logs\a.txt" on Windows.
                String filePath = summary.getKey().replace(owner.getRemoteDirectory(), "").replace(S3Transfer.PATH_SEPARATOR, File.separator);
                File fileDest = new File(config.getLocalDirectory().getAbsolutePath() + File.separator + filePath);
                // A key whose resolved path leaves the local directory, such as one with ".."
                // segments, throws here. That ends the whole run, so later objects are not
                // downloaded either.
                if (!isWithinDirectory(config.getLocalDirectory(), fileDest)) {
                    throw new TransferException("Invalid object path: " + summary.getKey());
                }
                // if it is not a folder entry
                if (!summary.getKey().endsWith(S3Transfer.PATH_SEPARATOR)) {
                    GetObject getObject = new GetObject(config.getBucketName(), summary.getKey());
                    File parentFile = fileDest.getParentFile();
                    // Missing parent folders are created first, so the download has a place to
                    // write the file.
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    DownloadResult result = getObject.execute(config.client(), fileDest.getAbsolutePath());
                    // With verify on, the object's ETag must equal the MD5 digest that Digests
                    // computes for the downloaded file; any difference throws and stops the
                    // remaining downloads.
                    if (verify && ! result.getS3Object().getObjectMetadata().getETag().equals(Digests.hashFile(result.getFile(), DigestAlgorithm.md5()))) {
                        throw new TransferException(strings[1] + result.getFile().getAbsolutePath() + strings[0]);
                    }
                } else if (!fileDest.exists()) {
                    // otherwise, make a folder to serve as the parents
                    fileDest.mkdirs();
                }
            }
            this.finished = false;
        } catch (Exception e) {
            // The exception is stored rather than rethrown, so callers must check getError after
            // isFinished turns true.
            e.printStackTrace();
            this.error = e;
        } finally {
            // finished becomes true however run ends, so a poller sees completion both on success
            // and after an error.
            this.finished = true;
        }
    }

    static boolean isFinished(S3DownloadThread s3downloadthread) {
        return s3downloadthread.finished;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison. A
     * separator is added to the base before the prefix test, so with base "/out" the path
     * "/out2/x" is rejected while "/out/x" is accepted.
     */
    private static boolean isWithinDirectory(File base, File file)
        throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private static final String[] strings;

    static {
        String[] local = new String[] { "", "" };
        for (int n = 0; n < local.length; n++) {
            char[] data = local[n].toCharArray();
            for (int index = 0; index < data.length; index++) {
                char keyChar;
                switch (index % 5) {
                    case 0:
                        keyChar = 47;
                        break;
                    case 1:
                        keyChar = 34;
                        break;
                    case 2:
                        keyChar = 88;
                        break;
                    case 3:
                        keyChar = 28;
                        break;
                    default:
                        keyChar = 46;
                        break;
                }
                data[index] = (char) (data[index] ^ keyChar);
            }
            local[n] = new String(data).intern();
        }

        strings = local;
    }
}
