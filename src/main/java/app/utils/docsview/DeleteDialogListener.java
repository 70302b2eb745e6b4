package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the remove dialog on the documents of the view.
 */
class DeleteDialogListener extends SelectionAdapter {
	final LiveCollectionView view;

	DeleteDialogListener(LiveCollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showRemoveDialog(false);
	}
}
