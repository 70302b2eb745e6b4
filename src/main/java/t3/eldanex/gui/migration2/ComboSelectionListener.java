/*
 * Reports a CCombo's current selection index to a ValueBinder, paired with the fixed value object
 * supplied at construction, each time the combo's selection changes.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for CCombo widgets.
 */
class ComboSelectionListener extends SelectionAdapter {

	final Object value;
	final CCombo combo;
	final ValueBinder binder;

	ComboSelectionListener(final ValueBinder binder, final Object value, final CCombo combo) {
		this.binder = binder;
		this.value = value;
		this.combo = combo;
	}

	@Override public void widgetSelected(final SelectionEvent event) {
		// CCombo returns -1 here when no entry is selected, and that index is passed on unchanged.
		binder.setValue(value, combo.getSelectionIndex());
	}

}
