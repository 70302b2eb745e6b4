package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.nodes.CollectionNode;

/**
 * Opens a Reschema tab whose unit has the collection selected in the tree as its source.
 */
class ReschemaListener extends SelectionAdapter
{
	final ConnectionTree context;

	ReschemaListener(ConnectionTree context)
	{
		this.context = context;
	}

	public void widgetSelected(SelectionEvent event)
	{
		CollectionNode collection = (CollectionNode) context.selectedNode();
		ContainerTabItem before = context.appWindow.getTabManager().getActiveFolder().getSelectedTab();
		context.appWindow.openTask(TaskType.RESCHEMA);
		ContainerTabItem opened = context.appWindow.getTabManager().getActiveFolder().getSelectedTab();
		// no new tab when the licence refuses the task
		if (opened != before && opened.getControl() instanceof ReschemaTab)
			((ReschemaTab) opened.getControl()).addUnit(new ScanSettings(), new CollectionSource(
					collection.getConnection().getId(), collection.getDatabaseName(), collection.getName()));
	}
}
