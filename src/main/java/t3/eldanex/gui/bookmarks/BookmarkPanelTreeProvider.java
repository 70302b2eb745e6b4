package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.widgets.SwtUtils;

/**
 * Content provider of a {@link BookmarkTreePanel}: the saved-query tree, which also brings the
 * panel's preview and tool state up to date after the shared folders were refreshed.
 */
class BookmarkPanelTreeProvider extends BookmarkTreeContentProvider {

    final BookmarkTreePanel panel;

    BookmarkPanelTreeProvider(BookmarkTreePanel panel, TreeViewer viewer, boolean excludeLocked, boolean onlyEnabled) {
        super(viewer, excludeLocked, onlyEnabled);
        this.panel = panel;
    }

    @Override
    public void onRefreshed() {
        super.onRefreshed();
        SwtUtils.asyncExec(panel.getTree(), (Runnable) panel::notifyChanged);
    }
}
