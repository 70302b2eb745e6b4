/*
 * Holds retry, timeout and timing values plus a TimingSettings reference, all set once in the
 * constructor through final fields and returned unchanged by the getters. startDelay and interval
 * are raw longs with no unit given here, while timeout is a Duration.
 */
package app.utils.sqlexport;

import java.time.Duration;

public class MigrationOptions {
    private final int maxRetries;
    private final Duration timeout;
    private final long startDelay;
    private final long interval;
    private final TimingSettings callback;

    public MigrationOptions(int maxRetries, Duration timeout, long startDelay, long interval, TimingSettings callback) {
        this.maxRetries = maxRetries;
        this.timeout = timeout;
        this.startDelay = startDelay;
        this.interval = interval;
        this.callback = callback;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public long getInterval() {
        return interval;
    }

    public TimingSettings getCallback() {
        return callback;
    }
}
