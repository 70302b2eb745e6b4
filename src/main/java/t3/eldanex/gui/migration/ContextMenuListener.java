package t3.eldanex.gui.migration;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Fills the context menu of the collection picker's tree each time it opens.
 */
class ContextMenuListener extends MenuAdapter
{
	final CollectionSelectionDialog owner;

	ContextMenuListener(CollectionSelectionDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e)
	{
		owner.fillContextMenu();
	}
}
