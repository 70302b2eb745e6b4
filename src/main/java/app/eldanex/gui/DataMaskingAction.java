package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * Hides the tooltip and logs the click before a new data masking task opens.
 */
class DataMaskingAction extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.DATAMASKING.getId());
		GlobalToolbarHost.appWindow.openTask(TaskType.DATA_MASKING);
	}
}
