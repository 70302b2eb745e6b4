/*
 * On a toolbar click, hides the shared tooltip, logs the click under the Reschema feature id and
 * opens the Reschema task. It keeps no state and reaches the window through GlobalToolbarHost.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class ReschemaToolbarListener extends SelectionAdapter {
	public void widgetSelected(SelectionEvent evt) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.RESCHEMA.getId());
		GlobalToolbarHost.appWindow.openTask(TaskType.RESCHEMA);
	}
}
