/*
 * Asks the application window to open a data masking task on each selection, with no connection
 * check beforehand.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;

class OpenDataMaskingListener extends SelectionAdapter {
	final ControllerHost host;
	
	OpenDataMaskingListener(ControllerHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent e) {
		host.appWindow.openTask(TaskType.DATA_MASKING);
	}
}
