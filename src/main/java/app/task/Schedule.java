package app.task;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

/**
 * When a task runs: once, or again and again. Times are wall-clock times in the schedule's zone.
 */
public abstract class Schedule {

    private final ZoneId zoneId;

    protected Schedule(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    public ZoneId getZoneId() {
        return zoneId;
    }

    /**
     * @return e.g. "Time zone: Central European Time (Europe/Berlin)"
     */
    public String currentZoneName() {
        return "Time zone: " + zoneId.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " (" + zoneId.getId() + ")";
    }

    /**
     * The schedule in words, read after "The selected task will run once " for a single run and
     * after "The selected task will run every " otherwise; empty when nothing would run.
     */
    public abstract String getDescription();

    /**
     * @return the first run after the given moment, or null when there is none
     */
    public abstract ZonedDateTime nextRun(ZonedDateTime after);

    /**
     * The schedule's settings by name, as the usage log records them.
     */
    public abstract Map<String, Object> buildMap();
}
