package app.task;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.enums.EnumToStringConverter;

/**
 * How often a scheduled task runs, as the schedule editor offers it.
 */
public enum RecurrenceType {
    ONCE("Once"),
    DAILY("Daily"),
    EVERY("Every X minutes/hours"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly"),
    CUSTOM("Custom");

    private final String displayValue;

    RecurrenceType(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Saved tasks keep the recurrence type as its constant's name.
     */
    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new EnumToStringConverter<>(RecurrenceType.class));
    }
}
