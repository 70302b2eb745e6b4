package t3.core.history;

/**
 * Collection History settings of one write operation, as shown by the edit dialogs: whether the
 * history feature is there at all, whether it is on for the connection, whether the target
 * collection is tracked, whether the operation writes, and whether the changed documents are added
 * to the history.
 */
public class HistoryOptions {

    private final boolean historyAvailable;
    private final boolean historyEnabled;
    private final boolean collectionTracked;
    private final boolean writing;
    private final boolean defaultAddToHistory;
    private boolean addToHistory;

    public HistoryOptions(boolean historyAvailable, boolean historyEnabled, boolean collectionTracked,
            boolean writing, boolean defaultAddToHistory) {
        this.historyAvailable = historyAvailable;
        this.historyEnabled = historyEnabled;
        this.collectionTracked = collectionTracked;
        this.writing = writing;
        this.defaultAddToHistory = defaultAddToHistory;
        this.addToHistory = defaultAddToHistory;
    }

    /**
     * Options of an operation with no collection behind it: history is not available and nothing
     * is added to it.
     */
    public static HistoryOptions defaults() {
        return new HistoryOptions(false, false, false, false, false);
    }

    public boolean isHistoryAvailable() {
        return historyAvailable;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public boolean isCollectionTracked() {
        return collectionTracked;
    }

    public boolean isWriting() {
        return writing;
    }

    public boolean isAddToHistory() {
        return addToHistory;
    }

    public void setAddToHistory(boolean addToHistory) {
        this.addToHistory = addToHistory;
    }

    /**
     * @return true when the user may switch add-to-history for this operation
     */
    public boolean canChangeAddToHistory() {
        return historyAvailable && historyEnabled && collectionTracked && writing;
    }

    /**
     * @return true when the dialogs show the history check box
     */
    public boolean isHistoryOptionVisible() {
        return historyAvailable && writing;
    }

    /**
     * Puts add-to-history back to the default of the collection; the dialogs call it before they
     * build their area.
     */
    public void resetToDefault() {
        this.addToHistory = defaultAddToHistory;
    }
}
