/*
 * Blocks the calling thread until a CompletionStage finishes, then returns its value, using a lock
 * and condition that the stage's completion callback signals.
 */
package app.async;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

public class StageAwaiter
{
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition completed = lock.newCondition();

    public Object awaitStage(final CompletionStage stage)
    {
        // The lock is taken before the callback is registered, and the callback must take the same
        // lock to signal. It therefore cannot signal until await below releases the lock, so an
        // already finished stage does not lose its wake-up.
        lock.lock();

        try
        {
            stage.whenCompleteAsync((BiConsumer<Object, Throwable>)(v, ex) ->
                                    {
                                        lock.lock();
                                        try
                                        {
                                            completed.signal();
                                        }
                                        finally
                                        {
                                            lock.unlock();
                                        }
                                    });

            completed.await();

            // join returns the value, or throws CompletionException wrapping the stage's failure.
            return stage.toCompletableFuture().join();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            lock.unlock();
        }
    }
}
