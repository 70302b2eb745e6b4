package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Another index picked in the index name combo: the hint is built again from it, as for an edit
 * of the index specification.
 */
class IndexNameSelectionAdapter extends SelectionAdapter {
	final IndexHintComposite panel;

	IndexNameSelectionAdapter(IndexHintComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.computeHintValue();
		panel.runUpdateQueryCode();
		panel.fireChanged();
	}
}
