package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdateQueueTest {

    @Test
    void stepsRunAndFinishInTheOrderTheyAreReported() throws Exception {
        UpdateQueue queue = new UpdateQueue();
        queue.report("Resolving host");
        ProgressUpdate resolving = (ProgressUpdate) queue.getQueue().take();
        assertNull(resolving.success, "a reported step is running");

        queue.report("Authenticating");
        assertSame(resolving, queue.getQueue().take(), "the next step finishes the previous one");
        assertTrue(resolving.success);
        ProgressUpdate auth = (ProgressUpdate) queue.getQueue().take();

        Exception failure = new Exception("bad password");
        queue.addUpdate("Authenticating", true, failure, false);
        assertSame(auth, queue.getQueue().take(), "the failure updates the running step's row");
        assertFalse(auth.success);
        assertSame(failure, auth.error);

        queue.done();
        assertTrue(queue.getQueue().isEmpty(), "nothing was left running");
        assertEquals("Authenticating", queue.getLastMessage());
    }
}
