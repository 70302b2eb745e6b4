/*
 * Context-menu action that renames a tab through a name dialog and then tells the tab's rename
 * listeners.
 */
package t3.utils.aq.tabfolder;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.widgets.SwtUtils;

class RenameTabListener extends SelectionAdapter {
	final Menu menu;
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	RenameTabListener(TabMenuListener menuListener, Menu menu, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.menu = menu;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e2) {
		InputDialog inputDialog = new NameInputDialog(menu.getShell(), "Rename Tab", "Please enter a name for the tab:", tab.getText(), SwtUtils.getNameValidator());
		// Cancelling leaves the text unchanged and notifies no one; on OK the text is set before
		// each consumer in renameListeners receives the tab, so they see the new name.
		if (inputDialog.open() == Window.OK) {
			tab.setText(inputDialog.getValue());
			tab.renameListeners.values().forEach((Consumer<TabConsumer>) consumer -> consumer.accept(tab));
		}
	}

}
