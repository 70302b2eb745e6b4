package t3.utils.docsview.tableview;

import org.eclipse.swt.events.MouseEvent;

import app.utils.pagedtable.TableEventListener;

/**
 * A double-click on an embedded document or array steps into that value.
 */
class ItemActivateListener implements TableEventListener {
    final DocsTableView view;

    ItemActivateListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void mouseDoubleClicked(MouseEvent event) {
        view.stepInto(true);
    }
}
