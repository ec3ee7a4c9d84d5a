package com.elrorio.ftpapplet;

/** The icon set of the transfer rows, chosen by the mode radio buttons. */
public enum ThemeMode {
    STANDARD,
    REVERSED
}
