/*
 * Tests AbstractTask through an anonymous subclass whose execute either throws the given exception
 * or returns. A Recorder listener logs each callback as a string, and the tests compare that log.
 * A clean run on another thread expects start then done. A failing run called directly expects
 * start, error and done. A task cancelled before it runs expects CancelledException from
 * awaitCompletion.
 */
package com.elrorio.task.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AbstractTaskTest {

    private static class Recorder implements TaskListener {
        final List<String> events = new ArrayList<String>();

        public void taskStarted(Task task) {
            events.add("start");
        }

        public void taskError(Task task, Throwable error) {
            events.add("error " + error.getMessage());
        }

        public void taskDone(Task task) {
            events.add("done");
        }
    }

    private static AbstractTask task(Exception failure) {
        return new AbstractTask("t") {
            protected void execute() throws Exception {
                if (failure != null) {
                    throw failure;
                }
            }
        };
    }

    @Test(timeout = 5000)
    public void runReportsStartAndDoneAndCompletes() throws Exception {
        AbstractTask t = task(null);
        Recorder r = new Recorder();
        t.setListener(r);
        assertFalse(t.isDone());
        Thread runner = new Thread(t);
        runner.start();
        t.awaitCompletion();
        assertTrue(t.isDone());
        // The task is already done by this point, so awaitDone(10) is expected to report true.
        assertTrue(t.awaitDone(10));
        // The runner is joined before the log is checked, so the runner's last listener call
        // happens-before the assertion.
        runner.join();
        assertEquals(List.of("start", "done"), r.events);
    }

    @Test
    public void failureIsReportedBeforeDone() {
        AbstractTask t = task(new Exception("boom"));
        Recorder r = new Recorder();
        t.setListener(r);
        t.run();
        assertEquals(List.of("start", "error boom", "done"), r.events);
    }

    @Test(timeout = 5000, expected = CancelledException.class)
    public void cancelledTaskStopsTheWait() throws Exception {
        AbstractTask t = task(null);
        t.cancel();
        t.awaitCompletion();
    }
}
