package app.sharing.folder;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.SharePermission;

/**
 * Responds to selection events for each of the roles that can be used
 * in the context menu.
 * 
 *
 */
class RoleSelectionListener extends SelectionAdapter {
	final SharePermission role;
	final AccessListControl owner;

	/**
	 * One listener per role entry in the menu; selecting it assigns that role to the selected
	 * member.
	 */
	RoleSelectionListener(AccessListControl owner, SharePermission role) {
		this.owner = owner;
		this.role = role;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object selection = ((TreeSelection) owner.getViewer().getSelection())
				.getFirstElement();
		if (selection instanceof TeamMemberItem) {
			((TeamMemberItem) selection).setRole(role);
			// Refresh so the row redraws with the new role.
			owner.getViewer().refresh();
		}
	}
}
