/*
 * Radio handler for the mongosh JSON format. When its button becomes selected, it clears the other
 * four format buttons, re-renders the current document in the JSON view with this format, and
 * saves the format as the JSON preference.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;
import t3.utils.export.ExportFormat;

class JsonMongoshListener extends SelectionAdapter {
	final DocsView panel;
	
	JsonMongoshListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// only react to the radio button becoming selected
		if (panel.mongoshButton.getSelection()) {
			// The other buttons are cleared by hand so that only one of the five format buttons
			// stays selected.
			panel.mongoShellButton.setSelection(false);
			panel.mongoshButton.setSelection(true);
			panel.simpleJsonButton.setSelection(false);
			panel.pureJsonButton.setSelection(false);
			panel.mongoexportButton.setSelection(false);
			panel.results.getJsonView().setExportFormat(ExportFormat.JSON_MONGOSH);
			panel.results.getJsonView().setDocument(panel.results.getDocument(), true);
			
			// save preference
			AppPreferences.getInstance().setJsonFormat(ExportFormat.JSON_MONGOSH);
			AppPreferences.getInstance().save();
		}
	}
}
