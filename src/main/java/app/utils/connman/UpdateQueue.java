package app.utils.connman;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Turns the reports of a connection action into ProgressUpdates for a consumer thread. report
 * starts a step, addUpdate finishes the step of the same message (or adds a finished one), done
 * finishes the step still running.
 */
class UpdateQueue {

    private final BlockingQueue queue = new LinkedBlockingQueue();
    private ProgressUpdate current;
    private String lastMessage;

    BlockingQueue getQueue() {
        return queue;
    }

    synchronized String getLastMessage() {
        return lastMessage;
    }

    synchronized void report(String message) {
        lastMessage = message;
        // a new step ends the previous one if nobody finished it
        finishCurrent();
        current = new ProgressUpdate(message, false);
        queue.add(current);
    }

    synchronized void addUpdate(String message, boolean error, Throwable t, boolean notApplicable) {
        ProgressUpdate update;
        if (current != null && current.operation.equals(message)) {
            update = current;
            current = null;
        } else {
            update = new ProgressUpdate(message, false);
        }
        update.success = !error;
        update.error = t;
        update.notApplicable = notApplicable;
        queue.add(update);
    }

    synchronized void done() {
        finishCurrent();
    }

    private void finishCurrent() {
        if (current != null && current.success == null) {
            current.success = Boolean.TRUE;
            queue.add(current);
        }
        current = null;
    }
}
