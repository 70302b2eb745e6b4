/*
 * On each key release, compares the spec editor's text with the last text seen. Only when it
 * differs does it recompute the hint, update the query code and notify listeners, so keys that
 * leave the text unchanged cause no work.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterKeyListener extends KeyAdapter {

	final IndexHintComposite searchBar;

	FilterKeyListener(IndexHintComposite searchBar) {
		super();
		this.searchBar = searchBar;
	}

	public void keyReleased(KeyEvent e) {
		String newText = searchBar.specEditor.getDocument().get();
		if (!newText.equals(searchBar.lastSpecText)) {
			searchBar.computeHintValue();
			searchBar.runUpdateQueryCode();
			searchBar.fireChanged();
			// Stored after the updates, so the next key release compares against this text.
			searchBar.lastSpecText = newText;
		}
	}
}
