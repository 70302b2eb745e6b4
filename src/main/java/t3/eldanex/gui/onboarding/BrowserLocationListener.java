package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.ApplicationLinks;
import t3.utils.analytics.Analytics;

class BrowserLocationListener extends LocationAdapter {
    final WelcomeTab tab;

    BrowserLocationListener(WelcomeTab f) {
        this.tab = f;
    }

    @Override
    public void changing(final LocationEvent event) {
        // Vetoing the navigation keeps the page in place, so a clicked address acts as a command
        // instead of changing the page.
        if (!"about:blank".equals(event.location)) {
            event.doit = false;
        }
        // Key store locations carry the master password, so they are not logged
        if (!event.location.startsWith("three://keystore/")) {
            Logger.debug("Browser: location listener: {0}", new Object[]{event});
        }

        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            // One configured application link also records an analytics event before it is opened.
            if (ApplicationLinks.INSTANCE.getMongoAtlasUrl().equals(event.location)) {
                Analytics.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
                tab.openLink(event.location);
            } else {
                tab.openLink(event.location);
            }
        }

        if (event.location.startsWith("three://import/")) {
            tab.handleImportAction(event.location.substring("three://import/".length()));
        } else if (event.location.startsWith("three://connections/")) {
            tab.handleConnectionsAction(event.location.substring("three://connections/".length()));
        } else if (event.location.startsWith("three://keystore/")) {
            tab.handleKeyStoreAction(event.location.substring("three://keystore/".length()));
        } else if (event.location.startsWith("three://onboarding/finish")) {
            tab.finish();
        }
    }
}
