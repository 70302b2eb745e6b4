package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The collapse button of the preview bar: hides the preview.
 */
class CollapseListener extends SelectionAdapter {

    final BookmarkTreePanel panel;

    CollapseListener(BookmarkTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.hidePreview();
    }
}
