/*
 * Fills or refreshes a bookmark context menu each time it opens. A single selected entry gets the
 * full menu built for the owner's parent tab. Zero or several entries only update the existing
 * menu items.
 */
package t3.utils.bookmark;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuShowListener extends MenuAdapter {
	final List selection;
	final Menu menu;
	final BookmarkContextMenu menuOwner;

	ContextMenuShowListener(BookmarkContextMenu owner, List list, Menu menu) {
		this.menuOwner = owner;
		this.selection = list;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if ( this.selection.size() == 1 )
			menuOwner.populateMenu(this.menu, menuOwner.parentTab);
		else 
			menuOwner.updateMenuItems(this.menu);
	}
}
