/*
 * Uploads a list of local files and folders to S3 on its own thread, naming each object after its
 * path relative to the parent of a given local directory. The list from getFiles starts empty and
 * is the work list that run walks. Folders become remote directories, and files are uploaded,
 * optionally checked against an MD5 digest, and moved to their final key when a remoteDir suffix
 * was used. The first failure is kept for getError, and isFinished reports when run has ended.
 */
package com.elrorio.filetransfer;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.digest.DigestAlgorithm;
import com.elrorio.digest.Digests;
import com.elrorio.inet.s3.UploadObject;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Uploads local files to S3.
 */
class S3UploadThread
    extends Thread {

    private List<File> files = null;
    private S3Transfer config = null;
    private boolean finished = false;
    private boolean verify = false;
    private Exception error = null;
    final S3Transfer owner;
    private String remoteDir = null;

    /**
     * Builds a separate S3Transfer from config's keys, taking its settings from the owner and its
     * bucket, listeners and transfer mode from config. localFile becomes its local directory, and
     * the owner is registered as a transfer listener on its client.
     */
    public S3UploadThread(S3Transfer transferSession, boolean verify, S3Transfer config, String remoteDir, File localFile) {
        owner = transferSession;
        files = new Vector<File>();
        this.config = new S3Transfer(config.accessKey, config.secretKey);
        this.config.settings = owner.getSettings();
        this.config.listeners.clear();
        this.config.bucketName = config.getBucketName();
        for (int i = 0; i < config.listeners.size(); i++) {
            this.config.listeners.add(config.listeners.get(i));
        }
        this.config.setLocalDirectory(localFile);
        this.verify = verify;
        this.remoteDir = remoteDir;
        this.config.transferMode = config.transferMode;
        this.config.client().addTransferListener(owner);
    }

    public List<File> getFiles() {
        return files;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            boolean sleep = true;
            UploadObject uploadObject;
            for (int i = 0; i < files.size(); i++) {
                // The name is the absolute path minus the local directory's parent. For example,
                // with local directory /home/u/data, the file /home/u/data/x/y.txt gives
                // "/data/x/y.txt".
                String objectName = files.get(i).getAbsolutePath().substring(config.getLocalDirectory().getParent().length());
                File objectFile = files.get(i);
                sleep = true;
                if (objectFile.isDirectory()) {
                    // Everything up to and including the first separator is removed, and S3
                    // separators are used instead: "/data/x" becomes "data/x", so the local
                    // directory's own name stays in the key.
                    String pathToCheck = objectName.substring(objectName.indexOf(File.separatorChar) + 1)
                        .replace(File.separator, S3Transfer.PATH_SEPARATOR);

                    config.makeDirectory(pathToCheck);
                    // A folder only gets a remote directory and no upload.
                    sleep = false;
                }
                if (sleep) {
                    String localName = config.getRemoteDirectory() + objectName.substring(objectName.indexOf(File.separatorChar) + 1).replace(File.separator, S3Transfer.PATH_SEPARATOR);

                    // The upload key is the remote directory plus the relative name, followed by
                    // remoteDir, and server-side encryption comes from the storage options.
                    uploadObject = new UploadObject(config.getBucketName(), localName + remoteDir, objectFile);
                    uploadObject.setServerSideEncryption(config.getStorageOptions());
                    PutObjectResult result = uploadObject.uploadForResult(config.client());
                    // With verify on, a mismatch between the returned ETag and the file's MD5
                    // digest throws and ends the loop; in that case the object is not moved.
                    if (verify && ! result.getETag().equals(Digests.hashFile(objectFile, DigestAlgorithm.md5()))) {
                        throw new TransferException(strings[1] + objectFile.getAbsolutePath() + strings[0]);
                    } else if (remoteDir.length() > 0) {
                        // When remoteDir is not empty, the object uploaded under the suffixed key
                        // is moved through the owner's client to the key without the suffix.
                        owner.client().moveObject(owner.getBucketName(), localName + remoteDir, localName);
                    }
                }
            }
            finished = true;
        } catch (Exception e) {
            error = e;
        } finally {
            finished = true;
        }
    }

    static boolean isFinished(S3UploadThread s3uploadthread) {
        return s3uploadthread.finished;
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
                        keyChar = 115;
                        break;
                    case 1:
                        keyChar = 85;
                        break;
                    case 2:
                        keyChar = 115;
                        break;
                    case 3:
                        keyChar = 94;
                        break;
                    default:
                        keyChar = 42;
                        break;
                }
                data[index] = (char) (data[index] ^ keyChar);
            }
            local[n] = new String(data).intern();
        }

        strings = local;
    }
}
