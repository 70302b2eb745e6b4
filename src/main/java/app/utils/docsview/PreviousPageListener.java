package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the page of results before the one shown; on the first page it reads the first page
 * again.
 */
class PreviousPageListener extends SelectionAdapter {
	final LiveCollectionView view;

	PreviousPageListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.loadDocuments(view.pageSize, Math.max(0, view.skip - view.pageSize));
	}
}
