/*
 * On each selection, opens through the host's app window the item held in extraFlag18 of the
 * stored ExtraFlags object, read at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenItemListener extends SelectionAdapter {

	final ControllerHost mainWindow;
	final ExtraFlags item;

	OpenItemListener(ControllerHost window, ExtraFlags anItem) {
        mainWindow = window;
        item = anItem;
    }

	public void widgetSelected(SelectionEvent evt) {
		mainWindow.appWindow.openItem(item.extraFlag18);
	}
}
