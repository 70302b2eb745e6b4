/*
 * Immutable value object holding three long values and a Duration period; it only stores what the
 * constructors receive and returns each through a getter, with no validation or computation.
 */
package app.utils.sqlexport;

import java.time.Duration;

public class TimingSettings {

    private final long startValue;
    private final Duration period;
    private final long limitValue;
    private final long extraValue;

    /**
     * periodMs is read as milliseconds, so 1500 becomes a Duration of 1.5 seconds, before
     * delegating to the Duration constructor.
     */
    public TimingSettings(
            long initialValue,
            long periodMs,
            long limitValue,
            long extraValue) {
        this(initialValue, Duration.ofMillis(periodMs), limitValue, extraValue);
    }

    public TimingSettings(
            long initialValue,
            Duration period,
            long limitValue,
            long extraValue) {
        this.startValue = initialValue;
        this.period = period;
        this.limitValue = limitValue;
        this.extraValue = extraValue;
    }

    public long getStartValue() {
        return startValue;
    }

    public Duration getPeriod() {
        return period;
    }

    public long getLimitValue() {
        return limitValue;
    }

    public long getExtraValue() {
        return extraValue;
    }

}
