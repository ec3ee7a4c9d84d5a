package com.elrorio.ftpapplet.common;

public class Constants {

    // the file name is hidden (shared/hidden-strings.md)
    public static String downloadFileName = "";
}
