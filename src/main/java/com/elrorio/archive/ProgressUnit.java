/*
 * Units in which extraction progress amounts are counted: kilobytes or megabytes.
 */
package com.elrorio.archive;

public enum ProgressUnit {
    KILOBYTE, MEGABYTE
}
