package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import app.utils.SearchableTab;

/**
 * Extends {@link ClosableTab} for containers that manage a {@link CTabFolder}.
 * Provides a default implementation of {@link #requestClose(boolean)} that closes
 * the currently selected tab, or the container itself if there is no folder or no selected tab.
 */
public interface ClosableTabContainer extends ClosableTab {

    /**
     * Returns the tab folder managed by this container.
     *
     * @return the tab folder, or null
     */
    CTabFolder getTabFolder();

    /**
     * Disposes this container's widgets. Called when the container itself
     * should be closed.
     */
    void dispose();

    /** {@inheritDoc} */
    @Override
    default boolean requestClose(boolean force) {
        // With no folder, or no selected tab, the container itself is the thing to close.
        CTabFolder tabFolder = getTabFolder();
        if (tabFolder == null) {
            return closeSelf(force);
        }
        CTabItem selectedItem = tabFolder.getSelection();
        if (selectedItem == null) {
            return closeSelf(force);
        }
        Control control = selectedItem.getControl();
        // A child tab may veto the close, even when force is set.
        if (control instanceof ClosableTab) {
            if (!((ClosableTab) control).requestClose(force)) {
                return false;
            }
        }
        // Force skips the confirmation prompt.
        if (!force && control instanceof SearchableTab) {
            if (!((SearchableTab) control).confirmClose()) {
                return false;
            }
        }
        selectedItem.dispose();
        // Only one tab is closed per request, so false keeps the container open.
        return false; // don't close container yet
    }

    /**
     * Returns true only when the container was actually disposed.
     */
    default boolean closeSelf(boolean force) {
        if (!force && this instanceof SearchableTab) {
            if (!((SearchableTab) this).confirmClose()) {
                return false;
            }
        }
        dispose();
        return true;
    }
}
