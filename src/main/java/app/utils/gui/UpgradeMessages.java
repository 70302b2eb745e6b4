/*
 * Builds the message shown for a locked feature. The message names the editions that enable the
 * feature and links to an upgrade or pricing page.
 */
package app.utils.gui;

import java.util.function.Function;

import t3.common.license2.AccountLicense;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.TextUtils;

public class UpgradeMessages {
    /**
     * Build "Upgrade to unlock" message.
     */
    public static String upgradeMessage(Feature feature, String showMethod) {
        // The upgrade link carries the show method as source, "dialog" as medium and the lowercase
        // feature name as campaign. An AccountLicense gets the plain pricing link instead.
        ApplicationLinks features = ApplicationLinks.UPGRADE.withSource(showMethod).withMedium("dialog").withCampaign(feature.name().toLowerCase());

        if (AppInfo.getLicense() instanceof AccountLicense) {
            features = ApplicationLinks.PRICING;
        }

        // Each & in the feature name is doubled, so A&B becomes A&&B. The edition lists use the
        // full display string in the sentence and the short display string inside the link text.
        return feature
                .getFeature()
                .replace("&", "&&")
                + " is only available in "
                + TextUtils.formatList(feature.getEnablingEditions(), (Function<Edition, String>) Edition::getFullAppDisplayString)
                + ".\n\n"
                + "If you wish to use this feature, please "
                + features.asLink("upgrade to a Nimbus Workbench " + TextUtils.formatShortList(feature.getEnablingEditions(), (Function<Edition, String>) Edition::displayString) + " license")
                + ".";
    }
}
