/*
 * Turns a license object into a title string by double dispatch: each visit overload handles one
 * license type and delegates to a matching format method, which returns the string as an Object.
 * Titles start with the product name, followed by either the edition's display string or a fixed
 * label.
 */
package t3.utils.gui.license.profile;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license2.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license3.LegacyLicense;
import t3.common.license.trial.TrialLicense;

/**
 * Calculates a license title string for a {@link ProfileSection}
 */

class LicenseLabelProvider implements LicenseVisitor {

    final ProfileSection license;

    LicenseLabelProvider( ProfileSection license )
    {
        this.license = license;
    }

    public String formatProfile( LegacyLicense license )
    {
        return "Studio 3T " + license.getEdition().displayString();
    }

    /**
     * Adds at most one suffix, chosen by the first check that holds: a missing seat edition comes
     * first, then perpetual, then educational. For example, a perpetual license that is also
     * educational gets only the non-commercial suffix, and one with a seat edition and neither
     * flag gets no suffix.
     */
    public String formatAccount( AccountLicense license )
    {
        String title = "Studio 3T " + license.getEdition().displayString();
        if ( license.getSeatEdition() == null ) {
            title += " (no seat)";
        } else if ( license.isPerpetual() ) {
            title += " (Non-commercial)";
        } else if ( license.isEducational() ) {
            title += " (Educational)";
        }
        return title;
    }

    public String formatTrial( TrialLicense license )
    {
        String trialLabel = license.isExtended() ? "Full product trial (extended)" : "Full product trial";
        return "Studio 3T - " + trialLabel;
    }

    public String formatFree( FreeLicense license )
    {
        return "Studio 3T Free";
    }

    public String formatUnlicensed( NoLicense license )
    {
        return "No license";
    }

    @Override
    public Object visit( NoLicense license )
    {
        return formatUnlicensed( license );
    }

    @Override
    public Object visit( FreeLicense license )
    {
        return formatFree( license );
    }

    @Override
    public Object visit( TrialLicense license )
    {
        return formatTrial( license );
    }

    @Override
    public Object visit( AccountLicense license )
    {
        return formatAccount( license );
    }

    @Override
    public Object visit( LegacyLicense license )
    {
        return formatProfile( license );
    }
}
