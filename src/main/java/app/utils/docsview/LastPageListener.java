package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the page that holds the last document read.
 */
class LastPageListener extends SelectionAdapter {
	final LiveCollectionView view;

	LastPageListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showLastPage();
	}
}
