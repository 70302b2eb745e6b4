/*
 * Reads and writes dates as ISO-8601 text, turning both Date and Instant values into UTC text and
 * reading text into a Date. parse tries three forms in turn, from the most complete to the least,
 * and only the last failure becomes an error.
 */
package t3.utils.docsview.editors.helpers;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import t3.utils.docsview.editors.ValidationResult;

/**
 * Date values, shown in ISO-8601 form in UTC. A date without an offset is read as UTC, a date
 * without a time as midnight.
 */
public class DateHelper extends BinaryEditorDialogBase {

    /**
     * The zone is needed because an Instant has no year or hour fields of its own; without it,
     * formatting an Instant fails. In UTC the XXX part is written as "Z", which the first form of
     * parse reads back.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            .withZone(ZoneOffset.UTC);

    @Override
    public ValidationResult parse(String text) {
        String t = text.trim();
        try {
            // Full form with an offset, for example one ending in "+02:00" or "Z"; the offset
            // moves the instant to UTC.
            return new ValidationResult(Date.from(OffsetDateTime.parse(t).toInstant()), null);
        } catch (DateTimeParseException e) {
            // no offset given
        }
        try {
            // Date and time without an offset, taken as UTC.
            return new ValidationResult(Date.from(LocalDateTime.parse(t).toInstant(ZoneOffset.UTC)), null);
        } catch (DateTimeParseException e) {
            // no time given
        }
        try {
            // Date only, taken as midnight UTC.
            return new ValidationResult(Date.from(LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC)), null);
        } catch (DateTimeParseException e) {
            return new ValidationResult(null, "Enter a date as yyyy-MM-ddTHH:mm:ss.SSSZ");
        }
    }

    @Override
    public String format(Object value) {
        if (value instanceof Date) {
            return FORMAT.format(((Date) value).toInstant());
        }
        if (value instanceof Instant) {
            return FORMAT.format((Instant) value);
        }
        return value == null ? "" : value.toString();
    }
}
