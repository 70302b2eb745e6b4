package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

/**
 * Hides the tooltip and logs the click before the export opens: on the node selected in the
 * connection tree, as the tree's Export entry does, or as a new export task when none is selected.
 */
class ExportAction extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.EXPORT.getId());
		ConnectionTree tree = GlobalToolbarHost.appWindow.getConnectionTree();
		GlobalToolbarHost.appWindow.openExport(TaskType.EXPORT, tree == null ? null : tree.selectedNode());
	}
}
