package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The index specification button of the index hint: resets the other two hint buttons and sets
 * the type before the widgets and the query code are updated.
 */
class SpecButtonSelectionAdapter extends SelectionAdapter {
	final IndexHintComposite panel;

	SpecButtonSelectionAdapter(IndexHintComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.scanButton.setSelection(false);
		panel.indexNameButton.setSelection(false);
		panel.hintType = IndexHintType.INDEX_SPEC_DOC;
		panel.updateWidgetStates();
		panel.runUpdateQueryCode();
		panel.fireChanged();
	}
}
