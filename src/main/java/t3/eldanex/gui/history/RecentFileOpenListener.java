/*
 * Selection listener for one recent-file menu item that hands its stored path to the given
 * FileOpener when the item is chosen.
 */
package t3.eldanex.gui.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RecentFileOpenListener extends SelectionAdapter {
    final FileOpener handler;
    final String path;

    RecentFileOpenListener(final FileOpener handler, final String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.openFile(path);
    }
}
