/*
 * On selection, and only if the VALUE_SEARCH feature check passes, reads clipboard text and pastes
 * it into the query toolbar.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.export.ClipboardSource;

class PasteQueryListener extends SelectionAdapter {

	// Outer class reference
	final QueryToolbar toolbar;
	
	
	PasteQueryListener(QueryToolbar toolbar) {
		super();
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		if (!AppInfo.checkFeature(toolbar.container.getShell(), Feature.VALUE_SEARCH)) {
			return;
		}
		
		// Get query from a clipboard
		ClipboardSource source = ClipboardSource.create();
		String clipboardText = source.readText();
		
		// A null from readText makes the matcher throw inside pasteQuery, which catches it and
		// shows the paste error dialog.
		toolbar.pasteQuery(clipboardText);
	}
	
	
}
