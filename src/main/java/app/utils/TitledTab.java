package app.utils;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.SwtUtils;

/**
 * A tab whose text can be opened from and saved to a file (File &gt; Open, Save, Save As) and
 * whose title follows that file.
 */
public interface TitledTab {

    /** The file the text was last opened from or saved to; null for none. */
    String getFilePath();

    void setFilePath(String path);

    /** Whether the text is a saved query (rather than a file). */
    boolean isSavedQuery();

    void setSavedQuery(boolean savedQuery);

    boolean hasUnsavedChanges();

    void setModified(boolean modified);

    /**
     * Shows the file's text in the tab.
     *
     * @param path the file
     * @param name the file to read the text from
     * @return whether the text was loaded
     */
    boolean openFile(String path, String name) throws Exception;

    /** The text to save; null when the tab is gone. */
    String getEditorText() throws Exception;

    /**
     * Writes the text to the file.
     *
     * @return whether it was written
     */
    boolean writeFile(String path, String text) throws Exception;

    /** Reports a failure to open or save the file. */
    void showScriptError(String message, Exception exception);

    /** Whether the tab is still open. */
    boolean isActive();

    /** The feature that opening and saving files of this tab needs. */
    Feature getAppFeature();

    void logFileOpened(String path);

    /**
     * The tab's title: the text of its tab; null when it is no tab content.
     */
    default String getTitle() {
        if (this instanceof Control) {
            CTabItem item = SwtUtils.tabItemOf((Control) this);
            if (item != null && !item.isDisposed()) {
                return item.getText();
            }
        }
        return null;
    }
}
