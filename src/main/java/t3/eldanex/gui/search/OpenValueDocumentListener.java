/*
 * Forwards every selection event to the SearchTab's openValueDocument, passing nothing from the
 * event itself.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenValueDocumentListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	OpenValueDocumentListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		sT.openValueDocument();
	}
	
}
