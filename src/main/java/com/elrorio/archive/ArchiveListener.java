/*
 * Callbacks for archive work: progress while zipping and while extracting, plus one notice for
 * each file zipped or extracted.
 */
package com.elrorio.archive;

import java.util.EventListener;

public interface ArchiveListener extends EventListener {

    void onProgress(ZipProgressEvent event);

    void onExtractProgress(ExtractProgressEvent event);

    void onFileZipped(FileZippedEvent event);

    void onFileExtracted(FileExtractedEvent event);
}
