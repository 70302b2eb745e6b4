/*
 * Double-clicking the control this listener is attached to hides the panel's preview; all other
 * mouse events are ignored.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PreviewLabelMouseListener extends MouseAdapter {
    final BookmarkTreePanel panel;

    PreviewLabelMouseListener(BookmarkTreePanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        panel.hidePreview();
    }
}
