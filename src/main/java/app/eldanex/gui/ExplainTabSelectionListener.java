package app.eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the Explain tab runs the explain when the tab does not show the plan of the current
 * query yet.
 */
class ExplainTabSelectionListener extends SelectionAdapter {
	final CollectionTab owner;
	final CTabFolder folder;

	ExplainTabSelectionListener(CollectionTab owner, CTabFolder folder) {
		this.owner = owner;
		this.folder = folder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// explainDirty is set once a plan is shown and cleared when the query code changes.
		if (folder.getSelection() != null && folder.getSelection().getControl() == owner.explainPanel
				&& !owner.explainDirty) {
			owner.runQueryFromTools();
		}
	}
}
