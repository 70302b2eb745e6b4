package convert.veltavio;

import java.time.Instant;
import java.util.Date;

/**
 * For date fields: dates, epoch milliseconds, and ISO-8601 text such as 2024-01-31T10:15:30Z.
 */
class DateTypeConverter extends ValueConverter {
    @Override
    public Object convertDate(Date date) {
        return date;
    }

    @Override
    public Object convertLong(Long number) {
        return number == null ? null : new Date(number);
    }

    @Override
    public Object convertString(String value) {
        return value == null ? null : Date.from(Instant.parse(value.trim()));
    }
}
