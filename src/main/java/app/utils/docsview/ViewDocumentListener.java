/*
 * Calls viewDocument on the live collection view each time the widget it is attached to is
 * selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected document.
 */
class ViewDocumentListener extends SelectionAdapter {
	final LiveCollectionView view;

	ViewDocumentListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.viewDocument();
	}
}
