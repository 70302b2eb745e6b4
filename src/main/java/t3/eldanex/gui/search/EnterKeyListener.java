/*
 * Calls the tab's toggleSearch when Enter or keypad Enter is pressed and the tab's searchText is
 * not empty.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	EnterKeyListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if (sT.searchText.getText().isEmpty()
			|| (evt.keyCode != SWT.CR) && (evt.keyCode != SWT.KEYPAD_CR)) {
			return;
		}
		
		// Setting doit to false cancels the key's default handling, so Enter does nothing else.
		evt.doit = false;
		sT.toggleSearch();
	}
	
}
