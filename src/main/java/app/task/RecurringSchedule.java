package app.task;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A task that runs again and again: on the days its pattern picks (month days and weekdays), either
 * at one time of day or every so many minutes within a window of the day, from its start to its
 * end (if it has one).
 */
public class RecurringSchedule extends Schedule {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** How far ahead a next run is looked for. */
    private static final int MAX_DAYS_AHEAD = 2 * 366;

    private final RecurrenceType recurrenceType;
    private final Pattern pattern;
    private final ZonedDateTime startDateTime;
    private final ZonedDateTime endDateTime;

    /**
     * @throws IllegalArgumentException when the pattern picks no day or no time
     */
    public RecurringSchedule(ZoneId zoneId, RecurrenceType recurrenceType, Pattern pattern, ZonedDateTime startDateTime,
            ZonedDateTime endDateTime) {
        super(zoneId);
        if (pattern.dayOfMonth.isEmpty() || pattern.dayOfWeek.isEmpty()) {
            throw new IllegalArgumentException("no day selected");
        }
        if (pattern.intervalMinutes < 0 || pattern.intervalMinutes == 0 && pattern.minuteOfDay < 0) {
            throw new IllegalArgumentException("no run time");
        }
        this.recurrenceType = recurrenceType;
        this.pattern = pattern;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public RecurrenceType getRecurrenceType() {
        return recurrenceType;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public ZonedDateTime getStartDateTime() {
        return startDateTime;
    }

    public ZonedDateTime getEndDateTime() {
        return endDateTime;
    }

    /**
     * Whether the task runs every so many minutes within a window of the day, rather than at one
     * time.
     */
    public boolean isTimeRestricted() {
        return pattern.intervalMinutes > 0;
    }

    /**
     * Whether a run may happen at the given minute of the day (hours * 60 + minutes); a window that
     * ends before it starts runs across midnight.
     */
    public boolean matchesMinuteOfDay(int minuteOfDay) {
        if (isTimeRestricted() && pattern.toMinute < pattern.fromMinute) {
            return minuteOfDay >= pattern.fromMinute || minuteOfDay <= pattern.toMinute;
        }
        if (isTimeRestricted()) {
            return minuteOfDay >= pattern.fromMinute && minuteOfDay <= pattern.toMinute;
        }
        return minuteOfDay == pattern.minuteOfDay;
    }

    /**
     * False when the schedule ends before it starts.
     */
    public boolean isRangeValid() {
        return startDateTime == null || endDateTime == null || startDateTime.isBefore(endDateTime);
    }

    /**
     * An "every" schedule runs around the clock at its first run plus whole intervals, across
     * midnight too; the others at their minutes of each picked day.
     */
    @Override
    public ZonedDateTime nextRun(ZonedDateTime after) {
        if (recurrenceType == RecurrenceType.EVERY && isTimeRestricted() && startDateTime != null) {
            long intervals = startDateTime.isAfter(after) ? 0
                    : Duration.between(startDateTime, after).toMinutes() / pattern.intervalMinutes + 1;
            ZonedDateTime run = startDateTime.plusMinutes(intervals * pattern.intervalMinutes);
            return endDateTime != null && run.isAfter(endDateTime) ? null : run;
        }
        // From the day before, as a window across midnight runs on into the next day (not before the start).
        ZonedDateTime dayBefore = after.minusDays(1);
        ZonedDateTime from = startDateTime != null && startDateTime.isAfter(dayBefore) ? startDateTime : dayBefore;
        LocalDate day = from.withZoneSameInstant(getZoneId()).toLocalDate();
        for (int i = 0; i <= MAX_DAYS_AHEAD; i++, day = day.plusDays(1)) {
            if (!pattern.matchesDay(day)) {
                continue;
            }
            for (int minute : pattern.runMinutes()) {
                ZonedDateTime run = day.atStartOfDay().plusMinutes(minute).atZone(getZoneId());
                if (run.isAfter(after) && (startDateTime == null || !run.isBefore(startDateTime))) {
                    return endDateTime != null && run.isAfter(endDateTime) ? null : run;
                }
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        StringBuilder text = new StringBuilder();
        if (recurrenceType == RecurrenceType.EVERY) {
            text.append(pattern.intervalText());
        } else if (recurrenceType == RecurrenceType.WEEKLY) {
            text.append("week on ").append(pattern.weekdayText()).append(" at ").append(pattern.timeText());
        } else if (recurrenceType == RecurrenceType.MONTHLY) {
            text.append("month on ").append(pattern.monthDayText()).append(" at ").append(pattern.timeText());
        } else if (recurrenceType == RecurrenceType.CUSTOM) {
            text.append(isTimeRestricted() ? pattern.intervalText() + pattern.windowText() : "day at " + pattern.timeText());
            if (!"*".equals(pattern.dayOfMonth)) {
                text.append(", on ").append(pattern.monthDayText());
            }
            if (!"*".equals(pattern.dayOfWeek)) {
                text.append(", on ").append(pattern.weekdayText());
            }
        } else {
            text.append("day at ").append(pattern.timeText());
        }
        if (startDateTime != null) {
            text.append(", starting ").append(startDateTime.format(
                    recurrenceType == RecurrenceType.EVERY ? DATE_TIME : DATE));
        }
        if (endDateTime != null) {
            text.append(", until ").append(endDateTime.format(DATE_TIME));
        }
        return text.append('.').toString();
    }

    @Override
    public Map<String, Object> buildMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("recurrence", recurrenceType == null ? null : recurrenceType.name());
        map.put("dayOfMonth", pattern.dayOfMonth);
        map.put("dayOfWeek", pattern.dayOfWeek);
        if (isTimeRestricted()) {
            map.put("intervalMinutes", pattern.intervalMinutes);
            map.put("between", pattern.fromMinute + "-" + pattern.toMinute);
        } else {
            map.put("minuteOfDay", pattern.minuteOfDay);
        }
        map.put("start", startDateTime == null ? null : startDateTime.toString());
        map.put("end", endDateTime == null ? null : endDateTime.toString());
        map.put("zone", getZoneId().getId());
        return map;
    }

    /**
     * The days and times of day a recurring schedule picks. Days: month days ("1" to "31" and
     * "Last") and weekdays ("MON" to "SUN"), comma separated, "*" for every day; a day must match
     * both. Times: one minute of the day, or every so many minutes from one minute of the day to
     * another.
     */
    public static final class Pattern {

        private final String dayOfMonth;
        private final String dayOfWeek;
        private final int minuteOfDay;
        private final int intervalMinutes;
        private final int fromMinute;
        private final int toMinute;

        private Pattern(String dayOfMonth, String dayOfWeek, int minuteOfDay, int intervalMinutes, int fromMinute,
                int toMinute) {
            this.dayOfMonth = dayOfMonth;
            this.dayOfWeek = dayOfWeek;
            this.minuteOfDay = minuteOfDay;
            this.intervalMinutes = intervalMinutes;
            this.fromMinute = fromMinute;
            this.toMinute = toMinute;
        }

        /**
         * Runs once on each picked day, at the given minute of the day.
         */
        public static Pattern at(String dayOfMonth, String dayOfWeek, int minuteOfDay) {
            return new Pattern(dayOfMonth, dayOfWeek, minuteOfDay, 0, minuteOfDay, minuteOfDay);
        }

        /**
         * Runs every intervalMinutes on each picked day, from fromMinute to toMinute of the day.
         */
        public static Pattern every(String dayOfMonth, String dayOfWeek, int intervalMinutes, int fromMinute, int toMinute) {
            return new Pattern(dayOfMonth, dayOfWeek, -1, intervalMinutes, fromMinute, toMinute);
        }

        public String getDayOfMonth() {
            return dayOfMonth;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public int getMinuteOfDay() {
            return minuteOfDay;
        }

        public int getIntervalMinutes() {
            return intervalMinutes;
        }

        public int getFromMinute() {
            return fromMinute;
        }

        public int getToMinute() {
            return toMinute;
        }

        boolean matchesDay(LocalDate day) {
            boolean monthDay = "*".equals(dayOfMonth) || values(dayOfMonth).stream().anyMatch(d -> d.equals("Last")
                    ? day.getDayOfMonth() == day.lengthOfMonth() : d.equals(String.valueOf(day.getDayOfMonth())));
            boolean weekday = "*".equals(dayOfWeek)
                    || values(dayOfWeek).contains(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase());
            return monthDay && weekday;
        }

        /**
         * The minutes of the day at which runs happen, in order; a window that ends before it
         * starts ends on the next day (past 24 * 60).
         */
        List<Integer> runMinutes() {
            List<Integer> minutes = new ArrayList<>();
            if (intervalMinutes > 0) {
                for (int m = fromMinute; m <= toMinute + (toMinute < fromMinute ? 24 * 60 : 0); m += intervalMinutes) {
                    minutes.add(m);
                }
            } else {
                minutes.add(minuteOfDay);
            }
            return minutes;
        }

        String timeText() {
            return String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
        }

        String intervalText() {
            return intervalMinutes % 60 == 0 ? intervalMinutes / 60 + " hour(s)" : intervalMinutes + " minute(s)";
        }

        String windowText() {
            return String.format(" between %02d:%02d and %02d:%02d", fromMinute / 60, fromMinute % 60, toMinute / 60,
                    toMinute % 60);
        }

        String weekdayText() {
            return values(dayOfWeek).stream().map(d -> Arrays.stream(DayOfWeek.values())
                    .filter(w -> w.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).equalsIgnoreCase(d)).findFirst()
                    .map(w -> w.getDisplayName(TextStyle.FULL, Locale.ENGLISH)).orElse(d))
                    .collect(Collectors.joining(", "));
        }

        String monthDayText() {
            return "day(s) " + values(dayOfMonth).stream().map(d -> d.equals("Last") ? "last" : d)
                    .collect(Collectors.joining(", ")) + " of the month";
        }

        private static List<String> values(String field) {
            return Arrays.stream(field.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        }
    }
}
