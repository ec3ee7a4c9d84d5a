package com.elrorio.ftpapplet;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop between the two file panes: a drag from one pane dropped on the other
 * runs the drop pane's action (onActivate). The rows travel as the panes' selections.
 */
public abstract class PaneTransferHandler extends TransferHandler {

    private static PaneTransferHandler dragSource;

    protected FtpAppletController context;
    private boolean selected;

    public PaneTransferHandler(FtpAppletController context) {
        this.context = context;
    }

    /** Turns drag and drop on or off. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected abstract void onActivate(JComponent source);

    public int getSourceActions(JComponent c) {
        return selected ? COPY : NONE;
    }

    protected Transferable createTransferable(JComponent c) {
        dragSource = this;
        return new StringSelection("");
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        dragSource = null;
    }

    public boolean canImport(TransferSupport support) {
        return selected && dragSource != null && dragSource != this;
    }

    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        onActivate((JComponent) support.getComponent());
        return true;
    }
}
