package com.elrorio.filetransfer;

public interface FileTransferConstants {

    /** The separator of the parts of an S3 object key. */
    String PATH_SEPARATOR = "/";
}
