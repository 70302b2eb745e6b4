/*
 * Draws a preview tab lazily when it is selected. Indices 0, 1 and 2 ask the owner to redraw the
 * tables, the statements or the preview log, but only if that tab was marked stale.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviewTabSelectionListener extends SelectionAdapter {

	final t3.utils.widgets.ControlTabFolder tabs;
	final SqlPreviewComposite owner;

	PreviewTabSelectionListener(SqlPreviewComposite owner, t3.utils.widgets.ControlTabFolder tabs) {
		this.owner = owner;
		this.tabs = tabs;
	}


	@Override
	public void widgetSelected(SelectionEvent sel) {

		switch (tabs.getSelectionIndex()) {

		case 0:
			owner.runTablesIfStale();
			break;

		case 1:
			owner.runScriptIfStale();
			break;

		case 2:
			owner.runLogIfStale();
			break;

		// Any other index, including -1 for no selection, does nothing.
		default:

		}
	}

}
