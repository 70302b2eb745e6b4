package t3.utils.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;
import t3.utils.preferences.AppPreferences;

/**
 * Provides the application background worker thread pools.
 */
public final class BackgroundExecutors
{

// ---------------------------------------------------------- STATIC FIELD VARIABLES --------------------------------------------------------

    private final static int poolSize = AppPreferences.getInstance().getThreadPoolSize();
    /**
     * Cached thread pool that starts new threads as needed.
     */
    public static final ExecutorService immediateExecutor = Executors.newCachedThreadPool(NamedThread.threadFactory("immediate background worker thread"));
    /**
     * Fixed thread pool sized by the thread pool preference.
     */
    public static final ExecutorService pooledExecutor = Executors.newFixedThreadPool(poolSize, NamedThread.threadFactory("pooled background worker thread"));

// ----------------------------------------------------------- UTILITY METHODS ----------------------------------------------------------

    /**
     * Stops both thread pools immediately.
     */
    public static void shutdownAll()
    {
        // shutdownNow interrupts running tasks and drops queued ones. Neither pool accepts work
        // afterwards, and nothing here recreates them.
        immediateExecutor.shutdownNow();
        pooledExecutor.shutdownNow();
    }
}
