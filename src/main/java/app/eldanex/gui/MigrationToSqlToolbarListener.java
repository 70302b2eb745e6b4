/*
 * Toolbar selection handler that hides the shared toolbar tooltip and logs the click under the
 * MONGOTOSQL feature id. It then opens a migration-to-SQL task through the static app window on
 * GlobalToolbarHost.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class MigrationToSqlToolbarListener extends SelectionAdapter
{
	final ToolItemMenuListener listener;

	MigrationToSqlToolbarListener(ToolItemMenuListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		GlobalToolbarHost.hideTooltip();

		Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.MONGOTOSQL.getId());

		GlobalToolbarHost.appWindow.openTask(TaskType.MIGRATION_TO_SQL);
	}
}
