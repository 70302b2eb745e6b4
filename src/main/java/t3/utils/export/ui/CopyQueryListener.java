package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The copy button of the find query view: copies the unit's query to the clipboard.
 */
class CopyQueryListener extends SelectionAdapter {
	final ExportQueryPanel page;

	CopyQueryListener(ExportQueryPanel page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.refreshSource();
	}
}
