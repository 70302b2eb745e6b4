package t3.eldanex.gui.history;

/**
 * Callback for opening a file.
 */
public interface CopyMode {

    /**
     * Opens the file identified by the given string.
     * @param uri the file to open.
     */
    void openFile(String uri);

}
