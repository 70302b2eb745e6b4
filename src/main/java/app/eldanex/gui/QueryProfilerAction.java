package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * Hides the tooltip and logs the click before the query profiler opens.
 */
class QueryProfilerAction extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.QUERY_PROFILER.getId());
		GlobalToolbarHost.appWindow.openQueryProfiler();
	}
}
