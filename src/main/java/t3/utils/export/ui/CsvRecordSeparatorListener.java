/*
 * Applies the record separator picked in a combo to the panel's CSV format. Any change here marks
 * the format as a custom preset. The chosen separator is found by matching the combo text against
 * separator descriptions, and the Unix line-ending flag is derived from it before the preview and
 * update callback run.
 */
package t3.utils.export.ui;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.RecordSeparator;

class CsvRecordSeparatorListener extends SelectionAdapter {
	final CsvOptionsPanel dialog;
	final Combo presetCombo;
	final Combo separatorCombo;
	final RecordSeparator defaultFormat;
		
	CsvRecordSeparatorListener(CsvOptionsPanel dialog, Combo presetCombo, Combo separatorCombo, RecordSeparator defaultFormat) {
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.separatorCombo = separatorCombo;
		this.defaultFormat = defaultFormat;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// start from the stored preset if no format has been built yet
		if (dialog.csvFormat == null) {
			dialog.csvFormat = CSVFormat.valueOf(dialog.settingsHolder.getCsvOptions().formatPreset);
		}
		// A separator choice departs from any named preset, so both the preset combo and the
		// stored preset name switch to "Custom".
		presetCombo.select(presetCombo.indexOf("Custom"));
		dialog.settingsHolder.getCsvOptions().formatPreset = "Custom";
		
		String currentSelection = separatorCombo.getText();
		// Finds the separator whose description equals the combo text; if none matches, the
		// defaultFormat given to the constructor is used.
		RecordSeparator newFormat = Arrays.stream(RecordSeparator.values())
                .filter(f -> f.getDescription().equals(currentSelection))
                .findAny()
                .orElse(defaultFormat);
		String newSeparator = newFormat.getSeparator();
		// withRecordSeparator returns a new format, so the result is stored back; the null check
		// above guarantees csvFormat exists here.
		dialog.csvFormat = dialog.csvFormat.withRecordSeparator(newSeparator);
		
		// unixLineEndings is true only when the chosen separator equals the Unix LF separator.
		dialog.settingsHolder.getCsvOptions().unixLineEndings = newSeparator.equals(RecordSeparator.UNIX_LF.getSeparator());
		
		dialog.refreshPreview();
		dialog.updateRunnable.run();
	}
}
