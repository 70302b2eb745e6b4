package app.utils;

import java.util.concurrent.ThreadFactory;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * Thread factories for the program's worker pools.
 */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * Threads named after the pool ("name-0", "name-1", ...). They are daemons, so a pool that is
     * never shut down does not keep the program running.
     */
    public static ThreadFactory named(String name) {
        return new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build();
    }
}
