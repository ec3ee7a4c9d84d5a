/*
 * Expects constructing a ZipArchiver to throw a RuntimeException whose message equals the error
 * message of a new LicenseCheck.
 */
package com.elrorio.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.files.LicenseCheck;
import org.junit.Test;

public class ZipArchiverTest {

    @Test
    public void zippingEndsInTheLicenceRefusal() {
        try {
            new ZipArchiver();
            // Reached only if the constructor returns; fail throws an AssertionError, which is not
            // a RuntimeException, so the catch below does not take it.
            fail();
        } catch (RuntimeException e) {
            assertEquals(new LicenseCheck().getErrorMessage(), e.getMessage());
        }
    }
}
