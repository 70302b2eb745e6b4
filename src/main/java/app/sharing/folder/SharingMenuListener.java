/*
 * Fills or hides the member context menu each time it opens, based on the selected member, whether
 * that member can be revoked, and the owner's mode. Selections that are not members leave the menu
 * untouched.
 */
package app.sharing.folder;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.common.account.AccountManager;
import app.sharing.SharePermission;

/**
 * Shows or hides the context menu depending on the selected member
 * and the current mode.
 * 
 *
 */
class SharingMenuListener extends MenuAdapter {
	final Menu menu;
	final AccessListControl owner;

	SharingMenuListener(AccessListControl owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Object selection = ((TreeSelection) owner.getViewer().getSelection())
				.getFirstElement();

		if (selection instanceof TeamMemberItem) {
			TeamMemberItem item = (TeamMemberItem) selection;
			// Members that cannot be revoked never get the menu, whatever the mode.
			if (!owner.canRevoke(item)) {
				owner.hideMenu(menu);
				return;
			}

			// With no mode, every member except the signed-in account gets the menu. The signed-in
			// account is recognised by matching its email against the item's subtitle.
			if (owner.mode == null) {
				if (!item.getSubtitle().equals(
						AccountManager.INSTANCE.getAccountDetails().getEmail())) {
					owner.fillContextMenu(menu);
				} else {
					owner.hideMenu(menu);
				}
			} else if (owner.mode == SharePermission.ADMIN) {
				owner.fillContextMenu(menu);
			} else {
				owner.hideMenu(menu);
			}
		}
	}
}
