/*
 * Event that carries only its source object.
 */
package com.elrorio.ftpapplet;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
    public SelectionEvent(Object source) {
        super(source);
    }
}
