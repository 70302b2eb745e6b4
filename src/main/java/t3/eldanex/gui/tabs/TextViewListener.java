/*
 * Switches the statistics tab's results to showing values as text by setting
 * ValueMode.VALUE_AS_TEXT on each selection of the bound widget.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueMode;

/**
 * SelectionAdapter for the "Value as text" action.
 */
class TextViewListener extends SelectionAdapter {

	final AbstractStatsTab tab;

	TextViewListener(AbstractStatsTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.setValueMode(ValueMode.VALUE_AS_TEXT);
	}
}
