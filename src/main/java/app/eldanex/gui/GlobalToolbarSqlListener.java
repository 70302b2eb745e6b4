/*
 * On a toolbar SQL click, hides the toolbar tooltip, logs the click under the SQL feature id, then
 * opens the SQL editor, passing globalToolbar.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;
import app.utils.FeatureRegistry;

class GlobalToolbarSqlListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent e) {

		GlobalToolbarHost.hideTooltip();
		
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.SQL.getId());

		GlobalToolbarHost.appWindow.openSqlEditor("globalToolbar");
	}

}
