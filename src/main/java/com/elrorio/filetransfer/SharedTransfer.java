package com.elrorio.filetransfer;

/**
 * A session that takes its place from the session it shares (the master)
 * instead of changing folder.
 */
public interface SharedTransfer {
    Object getSharedSession();

    void setSharedSession(Object session);

    String getSharedPath();

    void setSharedPath(String path);

    Object getSharedOptions();

    void setSharedOptions(Object options);
}
