/*
 * Handles a click on an apply control by having the text index panel save its edits into the index
 * definition returned by the edit state's change listener.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {

	final IndexEditState indexModel;
	final TextIndexPanel panel;
	
	ApplySelectionListener(TextIndexPanel panel, IndexEditState indexModel) {
		super();
		this.panel = panel;
		this.indexModel = indexModel;
	}		

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.save(indexModel.getChangeListener());
	}
}
