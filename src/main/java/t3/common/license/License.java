package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;
import app.utils.Feature;

/**
 * A licence of the program: a licence key, an account licence, the trial, the free licence, or
 * {@link #NONE}. Its editions decide which features the program enables.
 */
public interface License
{
	/** No licence at all. */
	License NONE = NoLicense.INSTANCE;

	<T> T accept(LicenseVisitor<T> visitor);

	/** The editions this licence grants. */
	EnumSet<Edition> getEditions();

	StatusInfo<?> getStatus();

	String getName();

	String getDisplayName();

	/** A line describing the licence for the about and licence dialogs. */
	String getDisplayInfoString();

	/** The edition text for crash reports. */
	String toCrashReportEditionFieldText();

	boolean isPerpetualLicense();

	boolean isTrialOnly();

	boolean isPerpetual();

	boolean isOfflineAllowed();

	boolean isSubscription();

	default boolean isTrial()
	{
		return false;
	}

	default boolean isOffline()
	{
		return false;
	}

	default boolean isRevoked()
	{
		return false;
	}

	/**
	 * The highest edition this licence grants; the free edition when it grants none.
	 */
	default Edition getEdition()
	{
		EnumSet<Edition> editions = getEditions();
		Edition highest = Edition.FREE;
		if (editions != null)
			for (Edition edition : editions)
				if (edition.compareTo(highest) > 0)
					highest = edition;
		return highest;
	}

	/** Whether this is no licence at all. */
	default boolean isNone()
	{
		return false;
	}

	/** Whether this is a licence rather than {@link #NONE}. */
	default boolean isLicensed()
	{
		return !isNone();
	}

	default boolean isFree()
	{
		return getEdition() == Edition.FREE;
	}

	default boolean isCore()
	{
		return getEdition() == Edition.CORE;
	}

	default boolean isPro()
	{
		return getEdition() == Edition.PRO;
	}

	default boolean isEnterprise()
	{
		return getEdition() == Edition.ENTERPRISE;
	}

	/** Whether this licence's edition enables the feature. */
	default boolean hasFeature(Feature feature)
	{
		return feature.isEnabledIn(getEdition());
	}
}
