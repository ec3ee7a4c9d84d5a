package com.elrorio.files;

/**
 * The licence check of the zip and HTTP parts. No licence is installed and none can be, so the check
 * always refuses.
 */
public class LicenseCheck {

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return "No licence is installed.";
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
