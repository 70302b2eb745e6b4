package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The collection scan button of the index hint: resets the other two hint buttons and sets the
 * type before the widgets and the query code are updated.
 */
class ScanModeListener extends SelectionAdapter {
	final IndexHintComposite panel;

	ScanModeListener(IndexHintComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.indexNameButton.setSelection(false);
		panel.specButton.setSelection(false);
		panel.hintType = IndexHintType.COLLECTION_SCAN;
		panel.updateWidgetStates();
		panel.runUpdateQueryCode();
		panel.fireChanged();
	}
}
