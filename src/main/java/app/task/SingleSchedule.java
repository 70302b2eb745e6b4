/*
 * Holds a run that happens once, as a local date and minute that is read in the schedule's zone
 * only when needed. nextRun places it in that zone and returns it while it is still ahead, and
 * buildMap records the recurrence type, date and zone id.
 */
package app.task;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A task that runs once, at the given date and time.
 */
public class SingleSchedule extends Schedule {

    private final LocalDateTime date;

    public SingleSchedule(ZoneId zoneId, int year, int month, int day, int hour, int minute) {
        super(zoneId);
        // LocalDateTime.of throws DateTimeException for out-of-range parts, such as month 13 or
        // day 31 in April.
        this.date = LocalDateTime.of(year, month, day, hour, minute);
    }

    public LocalDateTime getDate() {
        return date;
    }

    @Override
    public String getDescription() {
        return "on " + date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + " at "
                + date.format(DateTimeFormatter.ofPattern("HH:mm")) + ".";
    }

    @Override
    public ZonedDateTime nextRun(ZonedDateTime after) {
        ZonedDateTime run = date.atZone(getZoneId());
        // The check is strictly after, so a call whose after equals the run itself gets null, and
        // the single run counts as done.
        return run.isAfter(after) ? run : null;
    }

    @Override
    public Map<String, Object> buildMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("recurrence", RecurrenceType.ONCE.name());
        map.put("date", date.toString());
        map.put("zone", getZoneId().getId());
        return map;
    }
}
