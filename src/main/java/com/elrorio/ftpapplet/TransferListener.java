package com.elrorio.ftpapplet;

/**
 * Receives notifications about {@link ActionHandler} items.
 */

public interface TransferListener {

    void onItemAdded(ActionHandler actionHandler);


    void onItemRemoved(ActionHandler actionHandler);
}
