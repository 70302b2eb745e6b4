/*
 * Switches the format selector to mongoexport JSON. It sets the mongo button to the opposite of
 * the standard button, then refreshes the preview and runs the update callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportFormat;

class MongoFormatListener extends SelectionAdapter {
	final FormatOptionsPanel owner;
	
	MongoFormatListener(FormatOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.formatSelector.setFormat(ExportFormat.JSON_MONGOEXPORT);
		owner.mongoButton.setSelection(!owner.standardButton.getSelection());
		owner.refreshPreview();
		owner.updateRunnable.run();
	}
}
