/*
 * Menu action that runs a manual update check on a separate thread and keeps the triggering menu
 * item disabled until the check returns.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.online.updates.UpdateManager;

class ManualUpdateCheckAction extends SelectionAdapter {
	ManualUpdateCheckAction (final MainController shell, final AcceleratorMenuItem triggerItem) {
		this.shell = shell;
		this.triggerItem = triggerItem;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// disable the menu item until the check has finished
		triggerItem.setEnabled(false);
		final AcceleratorMenuItem triggerItem = this.triggerItem;
		// The check runs off the UI thread so the window stays responsive; re-enabling is posted
		// back with asyncExec because SWT widgets may only be touched on the UI thread.
		new NamedThread(() -> {
			UpdateManager.getInstance().performManualUpdateCheck();
			
			// enable the menu item
			Display.getDefault().asyncExec(() -> {
				// The menu may be disposed while the check runs, so the item is re-enabled only if
				// it still exists.
				if (!triggerItem.isDisposed()) {
					triggerItem.setEnabled(true);
				}
			});
		}, "performManualUpdateCheck").start();
	}
	
	final MainController shell;
	final AcceleratorMenuItem triggerItem;
}
