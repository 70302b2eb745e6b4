/*
 * Flips the tab's advancedVisible flag, applies it through setAdvancedVisible and stores it in
 * AppPreferences, saving the preferences at once on every toggle.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;

class ToggleSelectionListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	ToggleSelectionListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		sT.advancedVisible = !sT.advancedVisible;
		sT.setAdvancedVisible(sT.advancedVisible);
		AppPreferences.getInstance().setAdvancedVisible(sT.advancedVisible);
		AppPreferences.getInstance().save();
	}
	
	
}
