/*
 * On a click, hides the shared toolbar tooltip, logs the click under the SQL-to-Mongo feature id,
 * and opens the SQL migration task through GlobalToolbarHost's static window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class MigrationFromSqlListener extends SelectionAdapter {

	final ToolItemMenuListener owner;

	MigrationFromSqlListener(ToolItemMenuListener anOwner) {
		owner = anOwner;
	}

	@Override
	public void widgetSelected(SelectionEvent anEvent) {
		GlobalToolbarHost.hideTooltip();
		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.SQLTOMONGO.getId());
		GlobalToolbarHost.appWindow.openTask(TaskType.MIGRATION_FROM_SQL);
	}
}
