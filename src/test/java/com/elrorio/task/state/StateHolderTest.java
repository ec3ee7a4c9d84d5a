/*
 * Checks StateHolder's lifecycle through anonymous subclasses whose hooks log or fail. A second
 * start while running throws LifecycleException, and so does any start after close. The expected
 * log puts stop before close. An exception from onStart comes back as the cause of a
 * LifecycleException, and the holder is left not running.
 */
package com.elrorio.task.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StateHolderTest {

    @Test
    public void startStopCloseAndNoRestartAfterClose() throws Exception {
        StringBuilder calls = new StringBuilder();
        StateHolder<String> h = new StateHolder<String>() {
            protected void onStart() {
                // value is read from StateHolder and is expected to hold the argument of start, so
                // the log begins with start a;.
                calls.append("start ").append(value).append(';');
            }

            protected void onStop() {
                calls.append("stop;");
            }

            protected void onClose() {
                calls.append("close;");
            }
        };
        h.start("a");
        assertTrue(h.isRunning());
        try {
            h.start("b");
            fail();
        } catch (LifecycleException running) {
            h.close();
        }
        assertFalse(h.isRunning());
        try {
            h.start("c");
            fail();
        } catch (LifecycleException closed) {
            assertEquals("start a;stop;close;", calls.toString());
        }
    }

    @Test
    public void failedStartIsWrappedAndLeavesItStopped() {
        StateHolder<String> h = new StateHolder<String>() {
            protected void onStart() throws Exception {
                throw new java.io.IOException("no");
            }
        };
        try {
            h.start("a");
            fail();
        } catch (LifecycleException e) {
            assertEquals("no", e.getCause().getMessage());
            assertFalse(h.isRunning());
        }
    }
}
