package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export wizard on the view's query.
 */
class ExportDocumentsListener extends SelectionAdapter {
	final LiveCollectionView view;

	ExportDocumentsListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.exportDocuments();
	}
}
