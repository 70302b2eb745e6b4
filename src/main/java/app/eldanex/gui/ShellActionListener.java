/*
 * Opens the shell dialog, passing it the shell that contains the panel's tree, looked up at click
 * time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellActionListener extends SelectionAdapter {

	final MainController panel;

	ShellActionListener(MainController aPanel) {
		panel = aPanel;
	}

	public void widgetSelected(SelectionEvent evt) {
		panel.appWindow.showShellDialog(panel.tree.getShell());
	}
}
