package com.elrorio.ftpapplet.common;

public class Constants {

    // the file name is hidden
    public static String downloadFileName = "";
}
