/*
 * The licence a signed-in account gets from FreeLicenseManager, which builds a new one on each
 * call; it grants only the free edition, is always active and allows offline use.
 */
package t3.common.license.free;

import java.util.EnumSet;

import app.utils.Edition;
import t3.common.license.License;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;

/**
 * The free edition's licence, given to a signed-in account: it grants the free edition only.
 */
public final class FreeLicense implements License
{
	@Override
	public <T> T accept(LicenseVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Override
	public EnumSet<Edition> getEditions()
	{
		// With FREE the only edition, the inherited getEdition returns FREE, so isFree holds and
		// hasFeature asks each feature about the free edition only.
		return EnumSet.of(Edition.FREE);
	}

	@Override
	public StatusInfo<?> getStatus()
	{
		// Always active, so this licence stays valid for as long as FreeLicenseManager hands it
		// out.
		return StatusInfo.active("Free");
	}

	@Override
	public String getName()
	{
		return "FREE";
	}

	@Override
	public String getDisplayName()
	{
		return Edition.FREE.getFullAppDisplayString();
	}

	@Override
	public String getDisplayInfoString()
	{
		return getDisplayName();
	}

	@Override
	public String toCrashReportEditionFieldText()
	{
		return "Free";
	}

	@Override
	public boolean isPerpetualLicense()
	{
		return true;
	}

	@Override
	public boolean isTrialOnly()
	{
		return false;
	}

	@Override
	public boolean isPerpetual()
	{
		return true;
	}

	@Override
	public boolean isOfflineAllowed()
	{
		return true;
	}

	@Override
	public boolean isSubscription()
	{
		return false;
	}
}
