package com.elrorio.filetransfer;

/**
 * Constants shared by the transfer sessions.
 */
public interface FileTransferConstants {
    /** Separator of the parts of a remote path or object key. */
    String PATH_SEPARATOR = "/";
}
