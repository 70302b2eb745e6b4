package t3.eldanex.gui.history;

/**
 * Opens a file chosen from a recent files menu.
 */
@FunctionalInterface
public interface FileOpener {

    void openFile(String path);
}
