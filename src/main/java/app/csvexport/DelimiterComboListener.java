/*
 * Builds the export format when a delimiter is picked, and shows the free-text panel when "Other"
 * is picked. It writes into the dialog's shared format and delimiter fields.
 */
package app.csvexport;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.Delimiter;

/**
 * Applies the delimiter picked in the combo on top of the selected preset and marks the preset
 * Custom. "Other" shows the text field, whose first character DelimiterKeyListener applies.
 */
class DelimiterComboListener extends SelectionAdapter {

	final Combo presetCombo;
	final Combo delimiterCombo;
	final Composite otherDelimiterPanel;
	final Text delimiterText;

	final ExportDialog dialog;

	DelimiterComboListener(ExportDialog dialog, Combo presetCombo, Combo delimiterCombo, Composite otherDelimiterPanel, Text delimiterText) {
		super();
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.delimiterCombo = delimiterCombo;
		this.otherDelimiterPanel = otherDelimiterPanel;
		this.delimiterText = delimiterText;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Resets the format to the named preset first, so the delimiter is layered on a fresh
		// preset. Under Custom the current format is kept and only its delimiter changes.
		if (!presetCombo.getItem(presetCombo.getSelectionIndex()).equals("Custom")) {
			dialog.format = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
		}
		int index = delimiterCombo.getSelectionIndex();
		if (index == delimiterCombo.indexOf("Other")) {
			otherDelimiterPanel.setVisible(true);
			delimiterText.setFocus();
		} else {
			otherDelimiterPanel.setVisible(false);
			delimiterText.setText("");
			// The combo position indexes Delimiter.values(), so the combo items must be listed in
			// the enum's order.
			dialog.format = dialog.format.withDelimiter(Delimiter.values()[index].getDelimiter());
			dialog.delimiter = dialog.format.getDelimiter();
		}
		// Later picks then find Custom selected and keep building on this format.
		presetCombo.select(presetCombo.indexOf("Custom"));
	}
}
