package app.schedule.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Makes the toggle buttons of the day pickers: each one a check item on a tool bar of its own.
 */
final class ToolItemFactory {

	private ToolItemFactory() {
	}

	/**
	 * @param selected whether the item starts pressed
	 * @param callback run whenever the item is pressed or released
	 */
	static ToolItem create(Composite parent, String text, boolean selected, Runnable callback) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT);
		ToolItem item = new ToolItem(bar, SWT.CHECK);
		item.setText(text);
		item.setSelection(selected);
		item.addSelectionListener(new ToggleListener(callback));
		return item;
	}

	/**
	 * Runs the picker's callback on every toggle.
	 */
	private static class ToggleListener extends SelectionAdapter {

		private final Runnable callback;

		ToggleListener(Runnable callback) {
			this.callback = callback;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			callback.run();
		}
	}
}
