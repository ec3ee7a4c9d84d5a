/*
 * Empty marker type; ProgressOutputStream accepts an instance in one constructor and ignores it.
 */
package com.elrorio.filetransfer;

class AccessMarker {
}
