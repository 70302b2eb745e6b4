package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The JSON radio button and its dialect combo, the counterpart of MongoFormatListener: the dialect
 * chosen in the combo becomes the unit's format. A choice in the combo selects the JSON button;
 * the button that loses the selection does nothing.
 */
class JsonDialectListener extends SelectionAdapter {
	final FormatOptionsPanel owner;

	JsonDialectListener(FormatOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == owner.dialectCombo) {
			owner.standardButton.setSelection(true);
		}
		if (!owner.standardButton.getSelection()) {
			return;
		}
		owner.formatSelector.setFormat(owner.getSelectedDialect());
		owner.mongoButton.setSelection(false);
		owner.refreshPreview();
		owner.updateRunnable.run();
	}
}
