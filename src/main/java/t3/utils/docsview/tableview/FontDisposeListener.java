package t3.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Releases the fonts the table view made when the view is disposed.
 */
class FontDisposeListener implements DisposeListener {
    final DocsTableView view;

    FontDisposeListener(DocsTableView view) {
        this.view = view;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        view.disposeFonts();
    }
}
