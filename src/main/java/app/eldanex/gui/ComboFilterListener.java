/*
 * Writes the value mapped to the combo's selected label into the owning editor's options under
 * settingKey. A null or empty value removes the key instead. The change, refresh and state-update
 * calls run only for a real event, so calling with a null event just syncs the option.
 */
package app.eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboFilterListener extends SelectionAdapter {

	final CollationEditor panel;
	final Map items;
	final String settingKey;
	final ComboSelector owner;

	ComboFilterListener(ComboSelector owner, CollationEditor panel, Map items, String settingKey) {
		super();
		this.owner = owner;
		this.panel = panel;
		this.items = items;
		this.settingKey = settingKey;
	}

	public void widgetSelected (SelectionEvent e) {
		if(owner.combo.isDisposed()) return;
		
		
		int selIndex = owner.combo.getSelectionIndex();
		// The displayed label, not the index, is the key into items, so items must be keyed by the
		// exact combo item strings.
		Object selValue = items.get(owner.combo.getItems()[selIndex]);
		if (selValue == null || "".equals(selValue)) {
			owner.owner.options.remove(settingKey);
		} else {
			owner.owner.options.put(settingKey, selValue);
		}

		if(e != null) {
			owner.owner.fireChanged();
			owner.owner.refreshOptions();
			owner.owner.updateState();
		}
	}
}
