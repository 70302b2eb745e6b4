package app.utils.docsview;

/**
 * Runs work on the UI thread later, e.g. Display::asyncExec; a view may pass its own to drop work
 * once it is closed.
 */
@FunctionalInterface
public interface UiExecutor {

    void asyncExecOnUiThread(Runnable runnable);
}
