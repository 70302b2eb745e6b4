/*
 * On every selection event, tells the connection tree whether the node holds a selection: true
 * when getSelection returns non-null, false otherwise.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.nodes.ConnectionTreeNode;

class SelectionEnableListener extends SelectionAdapter {

	final ConnectionTreeNode selection;
	final ConnectionTree controller;

	SelectionEnableListener(ConnectionTree controller, ConnectionTreeNode selection) {
		super();
		this.controller = controller;
		this.selection = selection;
	}

	public void widgetSelected(SelectionEvent e) {
		controller.setHasSelection(selection.getSelection() != null);
	}

}
