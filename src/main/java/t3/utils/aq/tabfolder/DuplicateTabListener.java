package t3.utils.aq.tabfolder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Tab menu: opens a copy of the tab, built from the tab content's current state, right after it.
 */
class DuplicateTabListener extends SelectionAdapter {
	final ContainerTabItem tab;

	final TabMenuListener menuListener;

	DuplicateTabListener(TabMenuListener menuListener, ContainerTabItem tab) {
		this.menuListener = menuListener;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ContainerTabFolder folder = tab.getFolder();
		ContainerTabItem copy = menuListener.manager.addTabAt(folder, folder.indexOf(tab) + 1, tab.isCanBeRenamed());
		TabContext context = new TabContext("appWindow", AppWindow.getInstance(), "parent", folder, "tabItem", copy);
		AbstractTabContent content = Stateful.createContent(AbstractTabContent.class, tab.getContent().saveState(), context);
		// A content whose state builds no copy leaves no empty tab behind.
		if (content == null) {
			copy.dispose();
			return;
		}
		copy.setControl(content);
		copy.setText(tab.getText());
		copy.setShowClose(true);
		folder.setSelection(copy);
	}
}
