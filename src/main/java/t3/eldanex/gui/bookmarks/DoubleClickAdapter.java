/*
 * Forwards every double-click on the widget it listens to into the owning panel's showPreview.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {

    final BookmarkTreePanel owner;

    DoubleClickAdapter(BookmarkTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent mouseevent) {
        owner.showPreview();
    }

}
