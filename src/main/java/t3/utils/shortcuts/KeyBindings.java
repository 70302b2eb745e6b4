package t3.utils.shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;

/**
 * Connects keyboard shortcuts to menu items and controls.
 */
public class KeyBindings {

	private KeyBindings() {
	}

	/** Shows the command's first key combination as the menu item's accelerator. */
	public static void applyAccelerator(MenuItem item, CommandId command) {
		ShortcutBinder.applyAccelerator(item, command);
	}

	/**
	 * Lets the control's key presses run the table's shortcuts; a key that ran one goes no
	 * further.
	 */
	public static void attach(Control control, ShortcutTable table) {
		control.addListener(SWT.KeyDown, e -> {
			if (table.dispatch(e.keyCode, e.stateMask, control)) {
				e.doit = false;
			}
		});
	}
}
