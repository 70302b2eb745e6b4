/*
 * Copies the choice of a predefined CSV format into the unit's options and the panel's shared
 * csvFormat, then shows the new values and refreshes the preview and the update callback.
 */
package t3.utils.export.ui;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.RecordSeparator;

/**
 * The CSV format combo: a predefined format gives the unit its delimiter, quote character and line
 * endings, shown in their fields; "Custom" keeps the choices as they are.
 */
class CsvPresetListener extends SelectionAdapter {
	final CsvOptionsPanel dialog;
	final Combo presetCombo;
	final Text delimiterText;
	final Combo separatorCombo;

	CsvPresetListener(CsvOptionsPanel dialog, Combo presetCombo, Text delimiterText, Combo separatorCombo) {
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.delimiterText = delimiterText;
		this.separatorCombo = separatorCombo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CsvOptions options = dialog.settingsHolder.getCsvOptions();
		// The name is stored before the Custom check, so "Custom" is kept too; the panel's
		// constructor then rebuilds the format from the stored delimiter, quote and line endings.
		options.formatPreset = presetCombo.getText();
		if (CsvOptionsPanel.CUSTOM_PRESET.equals(options.formatPreset)) {
			return;
		}
		dialog.csvFormat = CSVFormat.valueOf(options.formatPreset);
		// Only the delimiter's first character is kept.
		options.delimiter = dialog.csvFormat.getDelimiterString().charAt(0);
		options.quoteChar = dialog.csvFormat.getQuoteCharacter();
		// Any separator other than Unix LF, such as the CRLF of EXCEL, counts as Windows line
		// endings.
		options.unixLineEndings = RecordSeparator.UNIX_LF.getSeparator().equals(dialog.csvFormat.getRecordSeparator());
		delimiterText.setText(String.valueOf(options.delimiter));
		separatorCombo.setText((options.unixLineEndings ? RecordSeparator.UNIX_LF : RecordSeparator.WINDOWS_LF).getDescription());
		dialog.refreshPreview();
		dialog.updateRunnable.run();
	}
}
