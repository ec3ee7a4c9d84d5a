/*
 * Log levels, with DEFAULT as the only one.
 */
package com.elrorio.files;

public enum LogLevel {
    DEFAULT
}
