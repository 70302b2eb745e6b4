/*
 * Applies the first character typed into the Other delimiter field to the export dialog's format,
 * then copies the accepted delimiter into dialog.delimiter. An empty field leaves the format and
 * the delimiter untouched.
 */
package app.csvexport;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {

	final Text text;

	final ExportDialog dialog;

	DelimiterKeyListener(ExportDialog dialog, Text text) {
		super();
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		if (!text.getText().isEmpty()) {
			// Only the first character counts: typing ";x" sets the delimiter to ';'.
			char customFormat = text.getText().charAt(0);
			try {
				dialog.format = dialog.format.withDelimiter(customFormat);
			} catch (Exception e) {
				// On rejection the field is reset to the current delimiter, which keeps its previous value.
				event.doit = false;
				text.setText(String.valueOf(dialog.format.getDelimiter()));
				return;
			}
			dialog.delimiter = dialog.format.getDelimiter();

		}
	}
}
