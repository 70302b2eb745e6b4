/*
 * When a preset is chosen, loads its format into the delimiter, quote and record separator
 * controls and into the dialog's fields. A named preset is parsed with CSVFormat.valueOf. Custom
 * reuses the dialog's current format, or builds one from its stored delimiter, quote and separator
 * if none exists yet. The dialog's format, delimiter, quoteChar and separator are written last, so
 * the key listeners edit this format next.
 */
package app.csvexport;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import app.utils.gui.EnumComboBox;

class PresetSelectionListener extends SelectionAdapter {

	final Combo presetCombo;
	final Text delimiterText;
	final Combo delimiterCombo;
	final Composite otherDelimiterPanel;
	final Text quoteText;
	final EnumComboBox recordSeparatorPicker;

	final ExportDialog dialog;

	PresetSelectionListener(ExportDialog dialog, Combo presetCombo, Text delimiterText, Combo delimiterCombo, Composite otherDelimiterPanel, Text quoteText,
			EnumComboBox recordSeparatorPicker) {
		super();
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.delimiterText = delimiterText;
		this.delimiterCombo = delimiterCombo;
		this.otherDelimiterPanel = otherDelimiterPanel;
		this.quoteText = quoteText;
		this.recordSeparatorPicker = recordSeparatorPicker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CSVFormat format;
		if (presetCombo.getText().equals("Custom")) {
			if (dialog.format == null) {
				// Only reached when Custom is picked before any other change has created a format.
				dialog.format = CSVFormat.newFormat(dialog.delimiter)
						.withQuote(dialog.quoteChar)
						.withRecordSeparator(dialog.separator);
			}
			format = dialog.format;
		} else {
			format = CSVFormat.valueOf(presetCombo.getText());
			// Clears any earlier Other value; it is refilled below if this preset's delimiter is
			// not among the Delimiter values.
			delimiterText.setText("");
		}

		// 1) format delimiter
		Delimiter delimiter = Arrays.stream(Delimiter.values())
				.filter(d -> d.getDelimiter() == format.getDelimiter())
				.findAny().orElse(null);
		if (delimiter == null) {
			// Other
			delimiterCombo.select(delimiterCombo.indexOf("Other"));
			otherDelimiterPanel.setVisible(true);
			// For a format delimited by '#', for example, the combo shows Other and the field
			// shows "#".
			delimiterText.setText(Character.toString(format.getDelimiter()));
		} else {
			otherDelimiterPanel.setVisible(false);
			delimiterCombo.select(delimiterCombo.indexOf(delimiter.getDescription()));
		}

		// 2) format quote
		String quote = format.getQuoteCharacter() == null ? "" : String.valueOf(format.getQuoteCharacter());
		quoteText.setText(quote);

		// 3) record separator
		RecordSeparator recordSeparator = format.getRecordSeparator().equals("\r\n") ? RecordSeparator.WINDOWS_LF : RecordSeparator.UNIX_LF;
		recordSeparatorPicker.select(recordSeparator);

		// Update fields; the format too, which the Other delimiter field edits next
		dialog.format = format;
		dialog.delimiter = format.getDelimiter();
		// The NUL character stands for "no quote" in quoteChar, because the field is a primitive
		// char.
		dialog.quoteChar = format.getQuoteCharacter() == null ? '\0' : format.getQuoteCharacter().charValue();
		dialog.separator = format.getRecordSeparator();
	}

}
