/*
 * On selection, marks the top-level tab as focused on the tab host, then opens a tab for the
 * host's connection, target and view info.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class TopLevelTabListener extends SelectionAdapter {
final ViewTab tabHost;
TopLevelTabListener(ViewTab tabHost) {
	this.tabHost = tabHost;
}

@Override
public void widgetSelected(SelectionEvent e) {
	tabHost.focusedTab = TabId.TOP_LEVEL_TAB;
    tabHost.getTabManager().openTab(tabHost.getConnection(), tabHost.target, tabHost.viewInfo);
}
}
