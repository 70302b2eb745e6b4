package t3.eldanex.gui.welcome;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.preferences.AppPreferences;

/**
 * Factory for Welcome tab selector.
 *
 */
public class WelcomeTabSelector {
    // flag indicating error happened when working with Web tab
    private static boolean webTabFailed = false;

    /**
     * Create Welcome tab for mongo connection.
     * If web tab is failed, return Basic tab.
     * If web tab is enabled, return it.
     * Otherwise return Basic tab.
     *
     * @param parent Parent composite
     * @return Welcome tab instance
     */
    public static WelcomeTab create(Composite parent) {
        if (webTabFailed || !AppPreferences.getInstance().isQuickstartEnabled()) {
            return WelcomeTabBasic.create(parent);
        }
        try {
            return WelcomeTabWeb.create(parent);
        } catch (Exception e) {
            // Once set, this flag is never cleared here, so every later call in the same run goes
            // straight to the Basic tab without retrying the Web tab.
            webTabFailed = true;
            Logger.error(e, "Unable to create Quickstart tab.");
        }
        return WelcomeTabBasic.create(parent);
    }
}
