/*
 * Opens the panel's preview on a double click; other mouse events keep the empty MouseAdapter
 * handlers.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HeaderMouseListener extends MouseAdapter {
    final BookmarkTreePanel panel;

    HeaderMouseListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        this.panel.showPreview();
    }
}
