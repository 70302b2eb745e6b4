package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;

import app.utils.pagedtable.TableEventListener;

/**
 * Fills the table's own menu, each time it opens, with the document entries for the selection.
 */
class TableMenuListener implements TableEventListener {
	final DocsView view;

	TableMenuListener(DocsView view) {
		this.view = view;
	}

	@Override
	public void onMenuShow(Menu menu) {
		view.addExportMenuItem(menu, view.getFieldContext());
	}
}
