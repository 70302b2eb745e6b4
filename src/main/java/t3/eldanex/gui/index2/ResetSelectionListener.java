/*
 * On selection, resets the index field panel, disables its reset button and notifies the edit
 * state. It then refreshes the field-name list and puts the combo's previous text back.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {

	final IndexEditState indexModel;

	final IndexFieldPanel panel;

	ResetSelectionListener(IndexFieldPanel panel, IndexEditState indexModel) {
		super();
		this.panel = panel;
		this.indexModel = indexModel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.reset();
		panel.resetButton.setEnabled(false);
		indexModel.notifyIndexInfoChanged();
		// Read before refreshFieldNames and set again afterwards, so the combo shows the same text
		// after the list refresh.
		String fieldName = panel.fieldNameCombo.getText();
		panel.refreshFieldNames();
		panel.fieldNameCombo.setText(fieldName);
	}
}
