package com.elrorio.ftpapplet.table;

/** The direction of a transfer; PRIMARY is UPLOAD and SECONDARY is DOWNLOAD under their other names. */
public enum TransferMode {
    UPLOAD,
    DOWNLOAD;

    public static final TransferMode PRIMARY = UPLOAD;
    public static final TransferMode SECONDARY = DOWNLOAD;
}
