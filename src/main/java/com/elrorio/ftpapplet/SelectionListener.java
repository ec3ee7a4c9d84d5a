/*
 * Event-listener contract for receiving SelectionEvent notifications when a selection changes.
 */
package com.elrorio.ftpapplet;

import java.util.EventListener;

public interface SelectionListener extends EventListener {

	public void onSelectionChanged(SelectionEvent evt);
}
