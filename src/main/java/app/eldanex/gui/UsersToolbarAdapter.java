/*
 * Selection listener for the users toolbar icon. It hides the toolbar tooltip, logs the click
 * under the users feature id, then opens users.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class UsersToolbarAdapter extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbarHost.hideTooltip();
        Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.USERS.getId());
        GlobalToolbarHost.appWindow.openUsers();
    }
}
