package t3.utils.common.format;

import java.text.SimpleDateFormat;

/**
 * Date formats for showing dates to the user.
 */
public enum DateFormats {
    /** Date and time to the second, such as 2024-05-01 10:30:15. */
    DATE_TIME("yyyy-MM-dd HH:mm:ss");

    private final String pattern;

    DateFormats(String pattern) {
        this.pattern = pattern;
    }

    /**
     * The date (a java.util.Date or a number of milliseconds) as text.
     */
    public String format(Object date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
