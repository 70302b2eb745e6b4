/*
 * Marks the folder's selected tab as selected on each selection event, and does nothing when no
 * tab is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.aq.tabfolder.ContainerTabItem;

class SelectActiveTabListener extends SelectionAdapter {
	final ViewHost controller;
	
	SelectActiveTabListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		ContainerTabItem selectedTab = controller.folder.getSelectedTab();
		if (selectedTab!=null) {
			selectedTab.setSelected(true);
		}
	}		
}
