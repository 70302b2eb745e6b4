/*
 * Menu contributor that adds one accelerator-capable item with a fixed label and enabled state.
 * Each contribute call creates a new item whose selection listener receives this entry, with the
 * action left package-visible for it.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class MenuEntry implements MenuContributor
{
	private final String label;
	private final boolean enabled;
	private final int accelerator;
	final Runnable action;

	public MenuEntry(String label, boolean enabled, int accelerator, Runnable action)
	{
		this.label = label;
		this.enabled = enabled;
		this.accelerator = accelerator;
		this.action = action;
	}

	@Override
	public void contribute(Menu menu)
	{
		MenuItem item = new AcceleratorMenuItem(menu, SWT.NONE);
		item.setText(label);
		item.setEnabled(enabled);
		// An accelerator of 0 means none is set.
		if (accelerator != 0)
			item.setAccelerator(accelerator);
		item.addSelectionListener(new MenuEntrySelectionListener(this));
	}
}
