package t3.eldanex.gui.profiler.model;

import java.time.Duration;

/**
 * The time frames the profiler results can be limited to ("Results for last:").
 */
public enum DurationFilters {
    LAST_HOUR("1 hour", "in the last hour", Duration.ofHours(1)),
    LAST_6_HOURS("6 hours", "in the last 6 hours", Duration.ofHours(6)),
    LAST_24_HOURS("24 hours", "in the last 24 hours", Duration.ofHours(24)),
    LAST_7_DAYS("7 days", "in the last 7 days", Duration.ofDays(7)),
    LAST_30_DAYS("30 days", "in the last 30 days", Duration.ofDays(30));

    private final String description;
    private final String message;
    private final Duration duration;

    DurationFilters(String description, String message, Duration duration) {
        this.description = description;
        this.message = message;
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    /** The time frame as it reads in a sentence, such as "in the last hour". */
    public String getMessage() {
        return message;
    }

    public Duration getDuration() {
        return duration;
    }

    /**
     * @return the time frame with the description, or the 24 hours one for any other text
     */
    public static DurationFilters getDurationFilter(String description) {
        for (DurationFilters filter : values()) {
            if (filter.description.equals(description)) {
                return filter;
            }
        }
        return LAST_24_HOURS;
    }

    /** The descriptions, in the order of the time frames, for the time frame combo. */
    public static String[] getDurationDescriptions() {
        DurationFilters[] filters = values();
        String[] descriptions = new String[filters.length];
        for (int i = 0; i < filters.length; i++) {
            descriptions[i] = filters[i].description;
        }
        return descriptions;
    }
}
