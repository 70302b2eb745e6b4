/*
 * Refreshes the index menu each time it opens, enabling items from the active connection tree's
 * selection flags, and only while the host is active and the tree connected. The copy and drop
 * labels turn plural for multi-index selections. Hide and unhide are mutually exclusive and need a
 * single openable index, chosen by its visibility flag. The drop accelerator is applied when the
 * menu is shown and cleared when it is hidden.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.widgets.SwtUtils;

class IndexMenuListener extends MenuAdapter {

	final MainController host;
	final AcceleratorMenuItem openItem;
	final AcceleratorMenuItem runItem;
	final AcceleratorMenuItem copyItem;
	final AcceleratorMenuItem dropItem;
	final AcceleratorMenuItem hideItem;
	final AcceleratorMenuItem unhideItem;

	IndexMenuListener(MainController host,
										AcceleratorMenuItem openItem,
										AcceleratorMenuItem runItem,
										AcceleratorMenuItem copyItem,
										AcceleratorMenuItem dropItem,
										AcceleratorMenuItem hideItem,
		                  AcceleratorMenuItem unhideItem) {
		super();
		this.host = host;
		this.openItem = openItem;
		this.runItem = runItem;
		this.copyItem = copyItem;
		this.dropItem = dropItem;
		this.hideItem = hideItem;
		this.unhideItem = unhideItem;
	}

	public void menuShown(final MenuEvent e) {

		final ConnectionTree controller = host.appWindow.getActiveController();
		final ExtraFlags sel = controller.getSelectionFlags();
		// Every enable rule below is ANDed with this flag, so an inactive host or a disconnected
		// tree greys out the whole menu.
		final boolean isConnected = host.isActive() && controller.isConnected();

		openItem.setEnabled(isConnected && sel.canOpenIndex);
		runItem.setEnabled(isConnected && sel.canRunIndex);

		// The ampersand marks the mnemonic letter, here the y.
		SwtUtils.setText(copyItem, "Cop&y " + (sel.multipleIndexes ? "Indexes" : "Index"));
		SwtUtils.setEnabled(copyItem, isConnected && sel.canCopyIndex);

		dropItem.setText("Drop " + (sel.multipleIndexes ? "Indexes" : "Index"));
		dropItem.setEnabled(isConnected && sel.canDropIndex);
		ShortcutBinder.applyAccelerator(dropItem, CommandId.MAIN_MENU_INDEX_DROP);

		hideItem.setText("Hide Index");
		hideItem.setEnabled(isConnected && !sel.multipleIndexes && sel.canOpenIndex && sel.indexVisible);

		unhideItem.setText("Unhide Index");
		unhideItem.setEnabled(isConnected && !sel.multipleIndexes && sel.canOpenIndex && !sel.indexVisible);
	}

	public void menuHidden(final MenuEvent e) {
		// Zero removes the accelerator applied in menuShown; it is applied again the next time the
		// menu opens.
		dropItem.setAccelerator(0);
	}
}
