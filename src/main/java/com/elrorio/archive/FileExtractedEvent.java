package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

public class FileExtractedEvent extends EventObject {

    private static final long serialVersionUID = -2669016231815638504L;
    private File file;
    
    public FileExtractedEvent(Object source, File file) {
        super(source);
        this.file = file;
    }
    
    /**
     * Returns the file that was just extracted.
     * @return the file that was just extracted.
     */
    public File getFile() {
        return file;
    }

    /**
     * Dispatches this event to the specified archive listener.
     * @param listener the listener to which to dispatch this event.
     */
    public void dispatch(ArchiveListener listener) {
        if(listener == null) return;
        listener.onFileExtracted(this);
    }
   
}
