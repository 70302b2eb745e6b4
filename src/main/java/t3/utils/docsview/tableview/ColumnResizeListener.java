package t3.utils.docsview.tableview;

import org.eclipse.swt.events.KeyEvent;

import app.utils.pagedtable.TableEventListener;

/**
 * Passes the table's key presses to the view's shortcuts; a key a shortcut used goes no further.
 */
class ColumnResizeListener implements TableEventListener {
    final DocsTableView view;

    ColumnResizeListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (view.handleKey(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
    }
}
