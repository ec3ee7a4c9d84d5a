/*
 * Runs a remote operation over a set of selected table rows on its own thread, while a busy
 * glass-pane overlay covers the client window. run() brackets the work between the controller's
 * beginOperation and endOperation. It reconnects first if the transfer link is closed, then passes
 * each row's FileEntry name to the controller's transfer object. A failed row marks the whole run
 * as failed but stops the loop only if a reconnect attempt also fails. Afterwards the cached entry
 * for the current path is dropped, and then the remote view is refreshed or a status message is
 * shown.
 */
package com.elrorio.ftpapplet;

import com.elrorio.files.ui.overlay.glass.GlassPaneOverlay;
import com.elrorio.files.ui.overlay.BusyOverlay;
import com.elrorio.files.ui.overlay.OverlayPanel;

import java.util.Hashtable;
import java.util.Vector;

public class RowTransferThread extends Thread implements OverlayPanel
{
    private FtpAppletController client;
    private int[] rows;
    private Vector processed;
    private FileTable table;
    private GlassPaneOverlay monitor = null;
    private static final String[] messages = new String[]  
        {"".intern(), "".intern(), "".intern()};

    public RowTransferThread(FtpAppletController client, FileTable table, int[] rows)
    {
        this.client = client;
        this.rows = rows;
        this.table = table;
        processed = new Vector();
        // The overlay is created and set busy here but shown only when run() starts, so
        // constructing the thread displays nothing.
        monitor = new GlassPaneOverlay(client.getOverlayParent());
        monitor.setBusy(true);
    }

    public void run()
    {
        monitor.show(this);
        client.beginOperation();
        // A failed initial reconnect is swallowed; the per-row calls then go through the catch
        // below.
        if (!client.getTransfer().isOpen())
        {
            try
            {
                client.reconnect();
            }
            catch (Exception ignored) { }
        }
        boolean failed = false;
        FileEntry selected;
        String entry;
        int type;
        int count = 0;
        for (int i=0;i < rows.length;i++)
        {
            int row = rows[i];
            // The row's FileEntry is read from table column 1.
            selected = (FileEntry)table.getValueAt(row, 1);
            entry = selected.getName();
            type = selected.getType();
            // Entries whose name equals the first message string are skipped and not counted.
            if (entry.equals(messages[0]))
                continue;
            else
			{
                try
                {
                    // TYPE_FILE entries go to createRemoteDirectory and all other types to
                    // renameRemoteFile; each success is appended to processed and counted.
                    if (type == FileEntry.TYPE_FILE)
                    {
                        if (!client.isExtendedMode())
						    client.getTransfer().createRemoteDirectory(entry);
                        else if (client.useExtendedTransfer())
                            client.getTransfer().createRemoteDirectory(entry);
    					else
                            client.getTransfer().createRemoteDirectory(entry);
                        processed.addElement(selected);
                        count++;
					}
					else
					{
						if (!client.isExtendedMode())
							client.getTransfer().renameRemoteFile(entry);
						else if (client.useExtendedTransfer())
                            client.getTransfer().renameRemoteFile(entry);
						else
							client.getTransfer().renameRemoteFile(entry);
						processed.addElement(selected);
						count++;
					}
				}
				catch (Exception e)
				{
					failed = true;
					try
					{
						// Go on with the next row while connected; stop if reconnecting fails
						if (!client.getTransfer().isOpen())
						{
							// Waits the controller's reconnect delay before retrying; a false
							// result from reconnect ends the loop and leaves the later rows
							// unprocessed.
							Thread.sleep(client.getReconnectDelay());
							if (!client.reconnect())
								break;
						}
					}
					catch (Exception ignored) { }
				}
			}
		}
		// The cache entry keyed by the trimmed path text is removed whether or not any row failed.
		Hashtable cache = client.getCache();
		if (cache != null)
			client.getCache().remove(client.getPathField().getText().trim());
        monitor.hide();
		// A single failed row shows the status message instead of refreshing, even if later rows
		// succeeded.
		if (!failed)
            client.refreshRemoteView();
        else
            client.showStatus(client.connecting(messages[1]),
                client.connecting(messages[2]));
        client.endOperation();
    }

    public void onBusyChanged(BusyOverlay busyPanel) { }
}
