package com.elrorio.inet.sftp.v3;

import com.elrorio.files.Checks;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.codec.transport.Connector;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;

import java.io.IOException;

/**
 * Implements version 3 of the SFTP specification.
 */
public class SftpClient3 extends SftpClient2 {
    public static boolean skipChecks;
    public static final int VERSION = 3;

    public SftpClient3(Connector connector, SftpConfiguration configuration) throws IOException {
        super(VERSION, connector, configuration);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, Connector connector, SftpConfiguration configuration) throws IOException {
        super(version, connector, configuration);
    }

    @Override
    protected void setupReader() {
        super.setupReader();
        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    /**
     * Returns a representation of a file or directory on the SFTP server identified by the given abstract path. The file pointed to
     * may or may not exist on the server; use {@link RemoteFile#exists} to test for existence.
     *
     * @param abstractPath the target file's abstract path.
     *
     * @return a representation of a file or directory on the SFTP server identified by the given abstract path.
     */
    @Override
    public RemoteFile getFile(String abstractPath) {
        Checks.checkNotNull(abstractPath);
        return new SftpFile3(abstractPath, this);
    }

    /**
     * Returns a representation of a file or directory on the SFTP server identified by the given abstract path. The file pointed to
     * may or may not exist on the server; use {@link RemoteFile#exists} to test for existence.
     *
     * @param parent       the target file's parent file, a {@code SftpFile3}.
     * @param childName    the target file's name.
     *
     * @return a representation of a file or directory on the SFTP server identified by the given abstract path.
     */
    @Override
    public RemoteFile getFile(RemoteFile parent, String childName){
        Checks.checkNotNull(parent);
        Checks.checkNotNull(childName);
        Checks.checkArgument(parent instanceof SftpFile3, encodedStrings[2]);
        return new SftpFile3((SftpFile3) parent, childName, this);
    }

    /**
     * Returns a representation of a file or directory on the SFTP server identified by the given abstract path. The file pointed to
     * may or may not exist on the server; use {@link RemoteFile#exists} to test for existence.
     *
     * @param parent       the target file's parent file, a {@code SftpFile3}.
     * @param childName    the target file's name.
     * @param attributes   attributes for the target file.
     *
     * @return a representation of a file or directory on the SFTP server identified by the given abstract path.
     */
    @Override
    public RemoteFile getFile(RemoteFile parent, String childName, SftpFileAttributes attributes){
        boolean skip = skipChecks;
        Checks.checkNotNull(parent);
        Checks.checkNotNull(childName);
        Checks.checkArgument(parent instanceof SftpFile3, encodedStrings[2]);
        SftpFile3 file = new SftpFile3((SftpFile3) parent, childName, attributes, this);
        if (Checks.flag) {
            skipChecks = !skip;
        }
        return file;
    }

    public String readLink(String path)  throws SftpException {
        SshFxpReadlink request = new SshFxpReadlink(path);
        SftpPacket response = sendRequest(request);
        assertNoError(request, response);
        if (!skipChecks) {
            if (!(response instanceof SshFxpName)) {
                throw new RequestException(encodedStrings[0], request, response);
            }
        }
        SftpName[] names = ((SshFxpName) response).getNames();
        if (!skipChecks) {
            if (names.length == 0) {
                throw new RequestException(encodedStrings[1], request, response);
            }
        }
        String returnFileName = names[0].getFileName(getCharset());
        if (skipChecks) {
            Checks.flag = !Checks.flag;
        }
        return returnFileName;
    }

    public void symlink(String linkPath, String targetPath)  throws SftpException{
        SshFxpSymlink request = new SshFxpSymlink(linkPath, targetPath);
        sendStatusRequest(request);
    }

    @Override
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        if (!skipChecks) {
            if (!(response instanceof SshFxpStatus2)) {
                return;
            }
        }
        SshFxpStatus2 status = (SshFxpStatus2) response;
        throw new RequestException(status.getMessage(), request, response);
    }

    @Override
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        if (!skipChecks) {
            if (!(response instanceof SshFxpStatus2)) {
                throw new RequestException(encodedStrings[0], request, response);
            }
        }
        SshFxpStatus2 status = (SshFxpStatus2) response;
        if (status.getCode() != STATUS_OK) {
            throw new RequestException(status.getMessage(), request, response);
        }
    }
    static {
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        encodedStrings = strings;
    }

    // Restores a string masked with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] encodedStrings;
}
