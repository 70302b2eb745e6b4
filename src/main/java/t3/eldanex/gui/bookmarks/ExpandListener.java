package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The expand button of the preview header: shows the preview.
 */
class ExpandListener extends SelectionAdapter {

    final BookmarkTreePanel panel;

    ExpandListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.showPreview();
    }
}
