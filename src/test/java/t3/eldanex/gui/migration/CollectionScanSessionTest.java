/*
 * Checks how CollectionScanSession ends a scan. Each session is built over a results map, a
 * collection key, a monitor object and a progress dialog, is given a schema through commit, and is
 * then closed with finish. finish(false) stores the committed instance under the key and wakes a
 * thread waiting on the monitor, but leaves a key that already maps to null as it is, since null
 * marks a cancelled scan. finish(true) writes null under the key.
 */
package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.ProgressTrackerDialog;
import app.utils.document.RootNode;

/**
 * The end of a collection scan: the sampled schema is handed to the waiting worker, unless the
 * user cancelled the scan first.
 */
class CollectionScanSessionTest {

    /**
     * Runs finish while a worker thread waits on lock and proves through the latch that the worker
     * was woken, with a 60 second limit instead of a hang.
     */
    private static void finishAndWait(CollectionScanSession session, Object lock) throws InterruptedException {
        CountDownLatch woken = new CountDownLatch(1);
        Thread worker = new Thread(() -> {
            synchronized (lock) {
                // finish runs on a thread started while the worker holds the monitor. A notify on
                // lock needs that monitor, and the worker gives it up only inside wait, so the
                // wake-up can't come before the wait and be lost.
                new Thread(() -> session.finish(false)).start();
                try {
                    lock.wait();
                    woken.countDown();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The latch is then never counted down, and the
                    // await below fails when its time runs out.
                    Thread.currentThread().interrupt();
                }
            }
        });
        worker.start();
        assertTrue(woken.await(60, TimeUnit.SECONDS));
    }

    @Test
    void theSampledSchemaReachesTheWorkerUnlessCancelled() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            ProgressTrackerDialog dialog = new ProgressTrackerDialog(shell, false);
            Map<String, RootNode> results = new HashMap<>();
            Object lock = new Object();
            CollectionScanSession session = new CollectionScanSession(null, results, "orders", lock, dialog, "Scanning");
            assertTrue(session.awaitCapacity());

            RootNode schema = new RootNode();
            session.commit(schema);
            finishAndWait(session, lock);
            // assertSame: the map must hold the committed instance itself, not an equal copy.
            assertSame(schema, results.get("orders"));
            assertTrue(session.isDone());

            Map<String, RootNode> cancelled = new HashMap<>();
            // A key already mapped to null is the cancelled state that finish has to respect.
            cancelled.put("orders", null);
            CollectionScanSession cancelledSession = new CollectionScanSession(null, cancelled, "orders", lock, dialog, "Scanning");
            cancelledSession.commit(new RootNode());
            // Even for a cancelled scan, finish must wake the waiting worker, or finishAndWait
            // fails after its timeout.
            finishAndWait(cancelledSession, lock);
            assertNull(cancelled.get("orders"));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aScanThatStoppedStoresNoSchema() {
        Shell shell = new Shell(Display.getDefault());
        try {
            Map<String, RootNode> results = new HashMap<>();
            // Nobody waits on this fresh lock object, and finish(true) runs on the test thread
            // itself.
            CollectionScanSession session = new CollectionScanSession(null, results, "orders", new Object(),
                    new ProgressTrackerDialog(shell, false), "Scanning");
            session.commit(new RootNode());
            // true marks a stopped scan. The committed schema is dropped, but the key is still
            // written, with null as its value.
            session.finish(true);
            assertTrue(results.containsKey("orders"));
            assertNull(results.get("orders"));
        } finally {
            shell.dispose();
        }
    }
}
