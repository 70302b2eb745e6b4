/*
 * One shared instance stands for having no licence at all; License.NONE refers to it, and
 * LicenseManager tells it apart from real licences with ==, which works because the private
 * constructor allows no second instance. Its empty edition set makes the inherited getEdition fall
 * back to FREE.
 */
package t3.common.license;

import java.util.EnumSet;

import app.utils.Edition;

/**
 * No licence at all: grants no edition, so the program runs as its free edition. Its status is
 * never valid.
 */
public final class NoLicense implements License
{
	public static final NoLicense INSTANCE = new NoLicense();

	private NoLicense()
	{
	}

	@Override
	public <T> T accept(LicenseVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions()
	{
		return EnumSet.noneOf(Edition.class);
	}

	@Override
	public StatusInfo<?> getStatus()
	{
		// Always expired, so isValid is false; LicenseManager.isExpired checks for NONE first and
		// so never calls it expired.
		return StatusInfo.expired("No license");
	}

	@Override
	public String getName()
	{
		return "NONE";
	}

	@Override
	public String getDisplayName()
	{
		return "No license";
	}

	@Override
	public String getDisplayInfoString()
	{
		return "No license";
	}

	@Override
	public String toCrashReportEditionFieldText()
	{
		return "None";
	}

	@Override
	public boolean isNone()
	{
		return true;
	}

	@Override
	public boolean isPerpetualLicense()
	{
		return false;
	}

	@Override
	public boolean isTrialOnly()
	{
		return false;
	}

	@Override
	public boolean isPerpetual()
	{
		return false;
	}

	@Override
	public boolean isOfflineAllowed()
	{
		return false;
	}

	@Override
	public boolean isSubscription()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
