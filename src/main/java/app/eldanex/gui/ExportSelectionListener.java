/*
 * Opens an export of the task type fixed at construction for the tree node that is selected at
 * click time, not at construction time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.schedule.ui.TaskType;

class ExportSelectionListener extends SelectionAdapter {

	final MainController panel;
	final TaskType exportKind;

	ExportSelectionListener(MainController aPanel, TaskType aType) {
		panel = aPanel;
		exportKind = aType;
	}

	public void widgetSelected(SelectionEvent evt) {
		panel.appWindow.openExport(exportKind, panel.tree.selectedNode());
	}
}
