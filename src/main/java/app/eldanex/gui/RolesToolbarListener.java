/*
 * Hides the toolbar tooltip, records the click for the Roles feature in analytics, then shows the
 * roles view through GlobalToolbarHost's static window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class RolesToolbarListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent aEvent) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.ROLES.getId());
		GlobalToolbarHost.appWindow.showRoles();
	}
}
