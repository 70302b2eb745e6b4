/*
 * Updates the CSV delimiter as the user types. After each key release, the first character of the
 * field becomes the panel format's delimiter, and the options, preview and update callback follow.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {
	final CsvOptionsPanel dialog;
	final Text delimiterText;
	
	DelimiterKeyListener(CsvOptionsPanel dialog, Text delimiterText) {
		this.dialog = dialog;
		this.delimiterText = delimiterText;
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		if (!delimiterText.getText().isEmpty()) {
			// Only the first character counts, so typing ";;" sets ';'. An empty field leaves the
			// current delimiter unchanged.
			char newChar = delimiterText.getText().charAt(0);
			try {
				dialog.csvFormat = dialog.csvFormat.withDelimiter(newChar);
			} catch (Exception ex) {
				// a delimiter the CSV format rejects is ignored without feedback
				e.doit = false;
				return;
			}
			dialog.settingsHolder.getCsvOptions().delimiter = dialog.csvFormat.getDelimiter();
			dialog.refreshPreview();
			dialog.updateRunnable.run();
		}
	}
}
