/*
 * Radio handler for the simple multiline JSON format. When its button becomes selected, it clears
 * the other four format buttons, re-renders the current document in the JSON view with this
 * format, and saves it as the JSON preference.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;
import t3.utils.export.ExportFormat;

class SimpleJsonModeListener extends SelectionAdapter {
	final DocsView panel;
	
	SimpleJsonModeListener(DocsView panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// only react to the radio button becoming selected
		if (panel.simpleJsonButton.getSelection()) {
			panel.mongoShellButton.setSelection(false);
			panel.mongoshButton.setSelection(false);
			panel.simpleJsonButton.setSelection(true);
			panel.pureJsonButton.setSelection(false);
			panel.mongoexportButton.setSelection(false);
			panel.results.getJsonView().setExportFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
			panel.results.getJsonView().setDocument(panel.results.getDocument(), true);
			
			// save preference
			AppPreferences.getInstance().setJsonFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
			// save() must follow setJsonFormat for the chosen format to persist.
			AppPreferences.getInstance().save();
		}
	}
}
