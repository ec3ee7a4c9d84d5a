/*
 * Declares a view mode type whose only value is DEFAULT.
 */
package com.elrorio.ftpapplet;

public enum ViewMode {
    DEFAULT
}
