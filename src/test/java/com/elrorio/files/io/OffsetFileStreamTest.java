/*
 * Checks that the offset file streams resume at a byte position: writing from offset 6 keeps the
 * first six bytes and drops the old tail, and reading from offset 6 returns only what follows,
 * counted by the counting stream wrappers.
 */
package com.elrorio.files.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OffsetFileStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resumeKeepsTheHeadAndReplacesTheRest() throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), "hello world, old tail");
        // From offset 6 the head "hello " stays and the five bytes of "there" follow; the old tail
        // after them is gone, giving "hello there".
        try (OutputStream out = new CountingOutputStream(new OffsetFileOutputStream(f, 6))) {
            out.write("there".getBytes());
        }
        assertEquals("hello there", Files.readString(f.toPath()));
        try (CountingInputStream in = new CountingInputStream(new OffsetFileInputStream(f, 6))) {
            assertEquals("there", new String(in.readAllBytes()));
            // Five bytes were read after the offset, so the count is 5, not 11.
            assertEquals(5, in.getCount());
        }
    }
}
