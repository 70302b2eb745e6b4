/*
 * Keeps the bookmark tree panel in step with its content provider. Reloads and view refreshes each
 * run their UI work through SwtUtils.runAsync against the viewer. Each path ends by telling the
 * owning panel: a reload calls notifyChanged and a refresh calls updatePreview.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.widgets.SwtUtils;

class BookmarkTreeRefresher extends BookmarkTreeContentProvider {
    final BookmarkTreePanel panel;

    BookmarkTreeRefresher(BookmarkTreePanel panel, TreeViewer viewer, boolean hideEnabledMenuItems, boolean showTypes) {
        super(viewer, hideEnabledMenuItems, showTypes);
        this.panel = panel;
    }

    /**
     * Reload all items into the root node
     */
    @Override
    public void reload(List roots) {
        SwtUtils.runAsync(viewer, () -> {
            // Redraw is switched off while the tree is repopulated and re-expanded, so the whole
            // rebuild shows as one update; it is switched back on at the end.
            viewer.getTree().setRedraw(false);

            populate(roots, viewer);
            // Expansion state is restored only after populate, because it applies to the freshly
            // created items.
            restoreExpandedState();
            panel.notifyChanged();

            viewer.getTree().setRedraw(true);
        });
    }

    @Override
    public void refreshView() {
        // The superclass refresh runs first, and the overlay redraw and preview update are queued
        // after it.
        super.refreshView();

        SwtUtils.runAsync(viewer, () -> {
            overlayControl.redraw();

            panel.updatePreview();
        });
    }
}
