/*
 * Sends each selection event to QueryToolbar.copyQuery, which puts the formatted query on the
 * clipboard or shows its syntax errors.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {

	// Outer class reference
	final QueryToolbar toolbar;
	
	
	CopyQueryListener(QueryToolbar toolbar) {
		super();
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		toolbar.copyQuery();
	}
	
	
}
