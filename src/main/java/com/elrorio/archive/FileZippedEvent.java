package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

public class FileZippedEvent extends EventObject {

    private static final long serialVersionUID = -2519273170492992626L;
    private File file;

    public FileZippedEvent(Object source, File file) {
        super(source);
        this.file = file;
    }

    /**
     * Returns the file that was just zipped.
     * 
     * @return the file that was just zipped.
     */
    public File getFile() {
        return file;
    }

    /**
     * Dispatches this event to the specified archive listener.
     * 
     * @param listener the listener to which to dispatch this event.
     */
    public void dispatch(ArchiveListener listener) {
        if(listener == null) return;
        listener.onFileZipped(this);
    }
}
