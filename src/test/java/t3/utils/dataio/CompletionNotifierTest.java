/*
 * Checks that CompletionNotifier releases its GatedRunnable tasks only on the end events given as
 * triggers, and on any end event when none are given. Each gated task counts down a latch and runs
 * on its own thread; the notifier's callbacks ignore every event, so only the latch shows what the
 * notifier released.
 */
package t3.utils.dataio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import app.utils.docsview.DocumentHandle;
import app.utils.docsview.ErrorReportingTask;
import t3.utils.transfer.GatedRunnable;
import t3.utils.transfer.TransferCallbacks;
import t3.utils.transfer.TransferStats;

class CompletionNotifierTest {

    @Test
    void heldTasksRunOnlyAfterTheChosenEvent() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        GatedRunnable gate = new GatedRunnable(ErrorReportingTask.fromRunnable(ran::countDown), new DocumentHandle());
        Thread waiting = new Thread(gate);
        waiting.start();

        CompletionNotifier notifier = new CompletionNotifier(ignoring(), List.of(gate), ImportCallbacks.ON_FAILED);
        notifier.onComplete(new TransferStats());
        // With ON_FAILED as the trigger, a completed transfer leaves the task unrun.
        assertEquals(1, ran.getCount());

        notifier.onFailure(new TransferStats(), new RuntimeException("boom"));
        // Waits up to 60 seconds for the failure to let the held task run.
        assertTrue(ran.await(60, TimeUnit.SECONDS));
        // The join is bounded to five seconds, so a stuck thread cannot hang the test.
        waiting.join(5000);
    }

    @Test
    void withoutTriggersAnyEndReleases() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        GatedRunnable gate = new GatedRunnable(ErrorReportingTask.fromRunnable(ran::countDown), new DocumentHandle());
        Thread waiting = new Thread(gate);
        waiting.start();

        // Built without triggers, the notifier releases the task on an abort too.
        new CompletionNotifier(ignoring(), List.of(gate)).onAbort(new TransferStats());

        assertTrue(ran.await(60, TimeUnit.SECONDS));
        waiting.join(5000);
    }

    private static TransferCallbacks ignoring() {
        return new TransferCallbacks() {
            @Override
            public void onComplete(TransferStats stats) {
            }

            @Override
            public void onAbort(TransferStats stats) {
            }

            @Override
            public void onFailure(TransferStats stats, Throwable t) {
            }
        };
    }
}
