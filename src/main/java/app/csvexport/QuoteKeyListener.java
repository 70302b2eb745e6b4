/*
 * Applies the first character typed into the quote field to the dialog's format and marks the
 * preset as Custom. With a named preset selected, the format is first reset to that preset, so
 * each keystroke starts from the preset and not from earlier edits.
 */
package app.csvexport;

import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

class QuoteKeyListener extends KeyAdapter {

	final Combo presetCombo;
	final Text quoteText;

	final ExportDialog dialog;

	QuoteKeyListener(ExportDialog dialog, Combo presetCombo, Text quoteText) {
		super();
		this.dialog = dialog;
		this.presetCombo = presetCombo;
		this.quoteText = quoteText;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		// The preset combo item is read by its index, and the text "Custom" must match the item
		// ExportDialog adds.
		if (!presetCombo.getItem(presetCombo.getSelectionIndex()).equals("Custom")) {
			dialog.format = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
		}
		if (!quoteText.getText().isEmpty()) {
			char customFormat = quoteText.getText().charAt(0);
			try {
				// CSVFormat rejects some quote characters; for example, a quote equal to the
				// delimiter throws IllegalArgumentException.
				dialog.format = dialog.format.withQuote(customFormat);
			} catch (Exception e) {
				event.doit = false;
				// On rejection the field falls back to the last accepted quote, and the exception
				// message is shown in an error box; the preset is left unchanged.
				quoteText.setText(Objects.toString(dialog.quoteChar, ""));
				MessageBox box = new MessageBox(quoteText.getShell(), SWT.ICON_ERROR | SWT.OK);
				box.setMessage(String.valueOf(e.getMessage()));
				box.open();
				return;
			}
			dialog.quoteChar = dialog.format.getQuoteCharacter();
		}
		// An empty field leaves the format as it is, but the preset still switches to Custom.
		presetCombo.select(presetCombo.indexOf("Custom"));
	}

}
