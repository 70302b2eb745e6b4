/*
 * On selection, updates the toolbar state and marks the top-level tab focused. It then views the
 * document only when the field context holds a single document; otherwise an info dialog asks the
 * user to pick a specific one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;
import t3.utils.gui.dialogs.DialogUtils;

class ViewDocumentListener extends SelectionAdapter {
final ViewTab tabHost;
ViewDocumentListener(ViewTab tabHost) {
	this.tabHost = tabHost;
}
@Override
public void widgetSelected(SelectionEvent e) {
	tabHost.updateToolbarState();
	tabHost.focusedTab = TabId.TOP_LEVEL_TAB;
	if (!tabHost.getFieldContext().isSingleDocument()) {
		DialogUtils.showInfo(tabHost.getShell(), "View",
				"Please select the specific document to view.");
		return;
	}
	tabHost.viewDocument();
}
}
