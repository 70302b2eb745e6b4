package t3.eldanex.gui.bookmarks;

/**
 * An editor view that can close its own tab.
 */
public interface TabCloseHandler {

    /** Closes the tab that shows this view. */
    void close();
}
