/*
 * On each tree expand or collapse, asks the panel's viewer to refresh the toggled item's element,
 * unless the item is already disposed.
 */
package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.SwtUtils;

class TreeRefreshListener extends TreeAdapter {
	
final TreeViewPanel panel;
	
	TreeRefreshListener(TreeViewPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void treeCollapsed(TreeEvent e) {
		SwtUtils.runIfNotDisposed(e.item, (Runnable) () -> panel.viewer.update(e.item.getData(), null));
	}
	
	@Override
	public void treeExpanded(TreeEvent e) {
		SwtUtils.runIfNotDisposed(e.item, (Runnable) () -> panel.viewer.update(e.item.getData(), null));
	}
}
