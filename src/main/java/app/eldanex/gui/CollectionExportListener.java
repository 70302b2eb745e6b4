package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Export..." of the result's context menu: exports the collection tab's documents.
 */
class CollectionExportListener extends SelectionAdapter {
	final CollectionTab owner;

	CollectionExportListener(CollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportDocuments();
	}
}
