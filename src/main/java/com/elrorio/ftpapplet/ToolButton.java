/*
 * A toolbar icon button that carries an integer action code and forwards its clicks to the
 * listener supplied at construction. refresh() maps codes 0 to 8 onto controller methods reached
 * through the owning ToolbarHost. For primary, close, rename, delete and new folder, the host's
 * mode picks the normal or the alternate controller method; connect, disconnect, upload and
 * download have a single method each.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Helper class to handle toolbar button clicks.
 * Depending on the action code, calls one of several actions in the controller.
 * @see JButton
 */

class ToolButton extends JButton implements Refreshable
{

    /**
     * 0 primary, 1 close, 2 rename, 3 delete, 4 new folder, 5 disconnect, 6 connect, 7 upload, 8
     * download. Any other value is accepted here but fails only when refresh runs.
     */
    private int actionCode;

    final ToolbarHost owner;

    /**
     * The tooltip is set from tip, and activate receives the button's click events.
     */
    public ToolButton(ToolbarHost owner, ActionListener activate, int aCode, ImageIcon icon, String tip)
    {
        super(icon);
        this.owner = owner;
        actionCode = aCode;
        addActionListener(activate);
        setToolTipText(tip);
    }

    /**
     *  Execute the handler action selected by the action code.
     *  Unknown codes raise an IllegalArgumentException.
     */
    public void refresh()
    {
        // Each case maps one action code to its private helper.
        switch (actionCode)
        {
            case 0:
                runPrimaryAction();
                break;
            case 1:
                runCloseAction();
                break;
            case 2:
                runRenameAction();
                break;
            case 3:
                runDeleteAction();
                break;
            case 4:
                runNewFolderAction();
                break;
            case 5:
                runDisconnectAction();
                break;
            case 6:
                runConnectAction();
                break;
            case 7:
                runUploadAction();
                break;
            case 8:
                runDownloadAction();
                break;
            default:
                // Codes outside 0 to 8 raise IllegalArgumentException, with no message.
                throw new IllegalArgumentException();
        }
    }

    /**
     * The mode is checked on every call, so switching the host's mode between clicks takes effect
     * on the next refresh.
     */
    private void runPrimaryAction()
    {
        if (ToolbarHost.isPrimaryMode(owner))
        {
            ToolbarHost.getController(owner).primaryAction();
        }
        else
        {
            ToolbarHost.getController(owner).primaryActionAlt();
        }

    }

    private void runDeleteAction()
    {
        if (ToolbarHost.isPrimaryMode(owner))
        {
            ToolbarHost.getController(owner).deleteAction();
        }
        else
        {
            ToolbarHost.getController(owner).deleteActionAlt();
        }
    }

    private void runCloseAction()
    {
        if (ToolbarHost.isPrimaryMode(owner))
        {
            ToolbarHost.getController(owner).closeAction();
        }
        else
        {
            ToolbarHost.getController(owner).closeActionAlt();
        }
    }

    private void runNewFolderAction()
    {
        if (ToolbarHost.isPrimaryMode(owner))
        {
            ToolbarHost.getController(owner).newFolderAction();
        }
        else
        {
            ToolbarHost.getController(owner).newFolderActionAlt();
        }
    }


    private void runRenameAction()
    {
        if (ToolbarHost.isPrimaryMode(owner))
        {
            ToolbarHost.getController(owner).renameAction();
        }
        else
        {
            ToolbarHost.getController(owner).renameActionAlt();
        }
    }


    /**
     * The last four helpers have no alternate variant, so they call the controller the same way in
     * either mode.
     */
    private void runConnectAction()
    {
        ToolbarHost.getController(owner).connectAction();
    }

    private void runDisconnectAction()
    {
        ToolbarHost.getController(owner).disconnectAction();
    }

    private void runUploadAction()
    {
        ToolbarHost.getController(owner).uploadAction();
    }

    private void runDownloadAction()
    {
        ToolbarHost.getController(owner).downloadAction();
    }

}
