/*
 * Removes the rows selected in the connection dialog's members viewer from the backing member
 * list. An empty selection does nothing.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMemberListener extends SelectionAdapter {
	
	final ConnectionDialog panel;

	RemoveMemberListener(ConnectionDialog panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		IStructuredSelection selection= (IStructuredSelection) panel.membersViewer.getSelection();
		if (!selection.isEmpty()) {
			panel.members.removeAll(selection.toList());
			// The list is changed directly rather than through the viewer, so a refresh is needed
			// for the removed rows to disappear.
			panel.membersViewer.refresh();
		}
	}

}
