package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;

class ReschemaListener extends SelectionAdapter
{
	final MainController2 context;

	ReschemaListener(MainController2 context)
	{
		this.context = context;
	}

	public void widgetSelected(SelectionEvent event)
	{
		context.appWindow.openTask(TaskType.RESCHEMA);
	}
}
