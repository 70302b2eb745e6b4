/*
 * Copies a chart menu item's check state into its MenuOption, then has the ServerStatusTab apply
 * the options and save its settings. The option is updated first so that updateOptions sees the
 * new value.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Listener for a chart option menu item.
 */
class MenuOptionListener extends SelectionAdapter {
	
	final MenuOption option;
	final MenuItem menuItem;
	final ServerStatusTab chartTab;
	
	MenuOptionListener(ServerStatusTab chartTab, MenuOption option, MenuItem menuItem) {
		super();
		this.chartTab = chartTab;
		this.option = option;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		option.selected = menuItem.getSelection();
		chartTab.updateOptions();
		chartTab.saveSettings();
	}
}
