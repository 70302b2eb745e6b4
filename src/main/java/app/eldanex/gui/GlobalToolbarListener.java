/*
 * Opens the collection tab from the global toolbar. It first hides the toolbar tooltip, then logs
 * the click under the collection feature id.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class GlobalToolbarListener extends SelectionAdapter {
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.COLLECTION.getId());
		GlobalToolbarHost.appWindow.openCollectionTab("globalToolbar");
	}
}
