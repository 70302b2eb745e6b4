package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * Hides the tooltip and logs the click before a new export task opens.
 */
class ExportAction extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.EXPORT.getId());
		GlobalToolbarHost.appWindow.openTask(TaskType.EXPORT);
	}
}
