package t3.eldanex.gui.bookmarks;

/**
 * The view a query manager window shows while its saved queries are still loading.
 */
public class PendingView {
}
