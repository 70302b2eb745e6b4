package t3.veltavio.connection;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

/**
 * Shares one lazily created resource among users and closes it when the last user releases it. A
 * successful get() returns with the lock held, and release() unlocks it. Both must therefore run
 * on the same thread and be paired one to one.
 */
abstract class RefCountedResource {

    private final AtomicInteger userCount = new AtomicInteger(0);

    private final ReentrantLock lock = new ReentrantLock();

    private Object resource;

    //track exceptions thrown in the create() method. Possible subsequent invocations
    // can throw them again.
    // Also note that once a runtime exception is thrown, it has to be the return value for
    // any subsequent call. Thus this handle (non-local), will receive the first exception
    // created.

    private Exception checkedException = null;
    private RuntimeException runtimeException = null;

    /**
     * Gets the resource, creating it using {@link #create()} if necessary.
     * @throws Exception
     */
    public Object get() throws InterruptedException, Exception {

        // Counted before locking, so a user waiting for the lock keeps the count above zero and
        // stops the resource from being closed.
        userCount.incrementAndGet();
        try {
            lock.lockInterruptibly();
        } catch (InterruptedException e) {
            // Undo the count taken above, because this caller never gets the resource.
            releaseQuietly();
            throw e;
        }
        if (resource == null) {
            // A create that fails with an exception is never retried. Every later get() rethrows
            // the first stored exception.
            if (runtimeException == null && checkedException == null) {
                try {
                    resource = create();
                } catch (Throwable e) {
                    if(e instanceof RuntimeException) {
                        runtimeException=(RuntimeException)e;
                    } else if (e instanceof Error) {
                        releaseQuietly();
                        lock.unlock();
                        throw (Error) e;
                    } else {
                        checkedException = (Exception)e;
                    }
                }
            }
            // On failure the count is dropped and the lock released before throwing, so the caller
            // must not call release().
            if (runtimeException != null) {
                releaseQuietly();
                lock.unlock();
                throw runtimeException;
            }
            if (checkedException != null) {
                releaseQuietly();
                lock.unlock();
                throw checkedException;
            }
        }
        return resource;
    }

    /**
     * Release the resource, closing it using {@link #close(Object)} if there are no longer any consumers.
     * @throws Exception
     */
    public void release() throws Exception {
        try {
            decrementUserCount();
        } finally {
            lock.unlock();
        }
    }

    /**
     * When the count reaches zero the resource is closed and cleared, so the next get() creates a
     * new one.
     */
    private synchronized void decrementUserCount() throws Exception {
        if (userCount.get() == 0) {
            throw new IllegalStateException(
                    "User count is 0; cannot decrement. This can be due to an erroneous or duplicate call to " +
                            "detach()");
        }
        userCount.decrementAndGet();
        if (userCount.get() == 0) {
            try {
                close(resource);
            } finally {
                resource = null;
            }
        }
    }

    private void releaseQuietly() {
        try {
            decrementUserCount();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Constructs the resource.
     * @return new resource
     * @throws Exception
     */
    protected abstract Object create() throws Exception;

    /**
     * Close the resource.
     * @param resource resource to close
     * @throws Exception
     */
    protected abstract void close(Object resource) throws Exception;

}
