package t3.common.license.trial;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import t3.common.license.License;

/**
 * The full-product trial: a licence that runs for a number of days from its issue date and can be
 * extended, deactivated or reactivated.
 */
public interface TrialLicense extends License
{
	/**
	 * The program version a trial was issued for.
	 */
	interface IssueVersion
	{
		String getVersionString();
	}

	LocalDate getIssueDate();

	/** The last day of the trial. */
	LocalDate getEndDate();

	/** The length of the trial in days. */
	int getTrialDuration();

	IssueVersion getIssueVersion();

	boolean isDeactivated();

	boolean isReactivated();

	boolean isExtended();

	boolean isRenewed();

	@Override
	default boolean isTrial()
	{
		return true;
	}

	default int getTrialDays()
	{
		return getTrialDuration();
	}

	default LocalDate getExpirationDate()
	{
		return getEndDate();
	}

	/** Days left from today to the end date, 0 once it has passed. */
	default int getDaysRemaining()
	{
		LocalDate end = getEndDate();
		return end == null ? 0 : (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
	}

	/** Whether the end date has passed. */
	default boolean isEnded()
	{
		LocalDate end = getEndDate();
		return end != null && LocalDate.now().isAfter(end);
	}

	default boolean isExpired()
	{
		return isEnded();
	}
}
