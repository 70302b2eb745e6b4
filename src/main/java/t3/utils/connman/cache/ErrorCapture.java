/*
 * Collects the failure reported while ManagerConnectionSource opens a connection. Only the
 * throwable passed to addUpdate is kept, in the shared reference that the caller reads once the
 * submitted task's future completes; the other progress callbacks do nothing.
 */
package t3.utils.connman.cache;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.ConnectionProgress;

class ErrorCapture implements ConnectionProgress {
    final ManagerConnectionSource outer;
    final AtomicReference failure;

    ErrorCapture(final ManagerConnectionSource ManagerConnectionSource, AtomicReference failure) {
        this.outer = ManagerConnectionSource;
        this.failure = failure;
    }

    @Override
    public String getLastMessage() {
        return null;
    }

    @Override
    public void addUpdate(String title, boolean showLog, Throwable ex, boolean exit) {
        // Each update overwrites the last, so the latest report wins, and an update with a null
        // throwable clears an earlier failure.
        failure.set(ex);
    }

    @Override
    public void done() {
    }

    @Override
    public void report(String message) {
    }
}
