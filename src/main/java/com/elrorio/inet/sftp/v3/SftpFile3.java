package com.elrorio.inet.sftp.v3;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;

public class SftpFile3 extends SftpFile2 {


    /**
     * Creates a {@code SftpFile3} for the given path.
     *
     * @param path   the file's abstract path.
     * @param client the {@code SftpClient3} that this {@code SftpFile3} uses to communicate with the server.
     */
    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    /**
     * Alternative constructor, creates a {@code SftpFile3} from parent and child names.
     *
     * @param parent the file's parent.
     * @param child  the file's name.
     * @param client the {@code SftpClient3} that this {@code SftpFile3} uses to communicate with the server.
     */
    public SftpFile3(SftpFile3 parent, String child, SftpClient3 client) {
        super(parent, child, client);
    }

    /**
     * Alternative constructor, creates a {@code SftpFile3} from parent name and child name, with attributes.
     *
     * @param parent     the file's parent.
     * @param child      the file's name.
     * @param attributes the file's attributes.
     * @param client     the {@code SftpClient3} that this {@code SftpFile3} uses to communicate with the server.
     */
    protected SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attributes, SftpClient3 client) {
        super(parent, child, attributes, client);
    }

    @Override
    public RemoteFile getLinkTarget()  throws SftpException {
        final String linkTargetName = ((SftpClient3)client).readLink(path);
        return client.getFile(linkTargetName);
    }

    public void createNewLink(String targetFileName)  throws SftpException {
        Checks.checkNotNull(targetFileName);

        if (!SftpClient3.skipChecks) {
            if (exists()) {
                return;
            }
            ((SftpClient3)client).symlink(path, targetFileName);
        }
        initAbsolutePath();
    }
}
