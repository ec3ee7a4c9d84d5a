package com.elrorio.files;

/**
 * A marker on classes; nothing reads it.
 */
public @interface disableTransferControls {
}
