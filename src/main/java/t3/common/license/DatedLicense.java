package t3.common.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A licence that is valid until a date.
 */
public interface DatedLicense extends License {

	/** How the end date is written in crash reports: yyyy-MM-dd. */
	DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE;

	/** The last day the licence is valid, or null when it has no end. */
	LocalDate getValidUntil();

	/**
	 * The days from today until the end date: 0 on the last day, negative once it has passed;
	 * Integer.MAX_VALUE when the licence has no end.
	 */
	default int daysUntilExpiry(Clock clock) {
		LocalDate validUntil = getValidUntil();
		if (validUntil == null) {
			return Integer.MAX_VALUE;
		}
		return (int) ChronoUnit.DAYS.between(LocalDate.now(clock), validUntil);
	}
}
