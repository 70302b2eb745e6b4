/*
 * Runs a Callable on a new named thread and returns a CompletableFuture for its result. Code on
 * that thread can block on other CompletionStages through await. A thread-local StageAwaiter links
 * the two: runAsync installs one before calling the task, and await looks it up.
 */
package app.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import app.utils.NamedThread;

public class AsyncTasks
{
    /**
     * Holds the StageAwaiter of the current runAsync thread. Any other thread sees null here,
     * which is how await detects a call made outside an async block.
     */
    private static final ThreadLocal currentAwaiter = new ThreadLocal();

    public static CompletableFuture runAsync(final Callable callable)
    {
        CompletableFuture future = new CompletableFuture();
        new NamedThread(() ->
                        {
                            try
                            {
                                currentAwaiter.set(new StageAwaiter());
                                future.complete(callable.call());
                                currentAwaiter.remove();
                            }
                            catch (Exception e)
                            {
                                future.completeExceptionally(e);
                            }
                        }, "Async Capture Document Change executor").start();

        return future;
    }

    public static Object await(final CompletionStage stage)
    {
        StageAwaiter awaiter = (StageAwaiter)currentAwaiter.get();

        if (awaiter == null)
            throw new RuntimeException("await must be called within an async block");

        return awaiter.awaitStage(stage);
    }
}
