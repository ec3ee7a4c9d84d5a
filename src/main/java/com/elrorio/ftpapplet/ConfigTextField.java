package com.elrorio.ftpapplet;

/** A text field with the copy, paste and select-all popup of ClipboardPasswordField, showing its text. */
public class ConfigTextField extends ClipboardPasswordField {

    public ConfigTextField(String text, FtpAppletController config) {
        super(text, config);
        setEchoChar((char) 0);
    }
}
