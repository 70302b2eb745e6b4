package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that inserts a new document.
 */
class AddDocumentListener extends SelectionAdapter {
	final LiveCollectionView view;

	AddDocumentListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.insertDocument();
	}
}
