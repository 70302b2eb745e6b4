package t3.utils.time;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.widgets.DateTime;

import t3.utils.preferences.AppPreferences;

/**
 * Turns moments into the texts the tree columns and detail panels show, and date widgets into
 * zoned moments.
 */
public final class TimeFormatter {

	private static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneOffset.UTC);

	private TimeFormatter() {
	}

	/**
	 * @return the moment in the time zone chosen in the preferences, or "" for null
	 */
	public static String format(Instant instant) {
		if (instant == null) {
			return "";
		}
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(Locale.ENGLISH)
				.withZone(toZoneId(AppPreferences.getInstance().getTimeZone())).format(instant);
	}

	/**
	 * @return the moment in UTC, as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatInstant(Instant instant) {
		return UTC_FORMAT.format(instant);
	}

	/**
	 * Orders moments oldest first; a missing moment comes before any other.
	 */
	public static int compare(Instant a, Instant b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/**
	 * @return the zone of the given id, or the system's zone when the id is empty or is the
	 *         preferences' first choice, "Local Time Zone"
	 */
	public static ZoneId toZoneId(String zoneId) {
		return zoneId == null || zoneId.isEmpty() || "Local Time Zone".equals(zoneId) ? ZoneId.systemDefault()
				: ZoneId.of(zoneId);
	}

	/**
	 * @return the date and time a date widget holds (to the second)
	 */
	public static LocalDateTime toLocalDateTime(DateTime widget) {
		return LocalDateTime.of(widget.getYear(), widget.getMonth() + 1, widget.getDay(), widget.getHours(),
				widget.getMinutes(), widget.getSeconds());
	}

	public static ZonedDateTime atZone(LocalDateTime dateTime, String zoneId) {
		return dateTime.atZone(toZoneId(zoneId));
	}
}
