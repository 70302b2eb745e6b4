/*
 * On a toolbar click, hides the shared tooltip, logs a click for the Tasks feature, then shows the
 * tasks view through GlobalToolbarHost.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class TasksAction extends SelectionAdapter {
	public void widgetSelected(SelectionEvent evt) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.TASKS.getId());
		GlobalToolbarHost.appWindow.showTasks();
    }
}
