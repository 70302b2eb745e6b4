package t3.utils.widgets;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A folder chooser with a title, that starts in the folder chosen last. Returns the chosen
 * folder, or null when the user cancels.
 */
public class FolderDialog {

    /** The folder chosen last, where the next dialog starts. */
    private static String lastDirectory;

    private final Shell shell;
    private final String title;
    private String initialPath;

    public FolderDialog(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** Starts the dialog in the folder instead of the one chosen last. */
    public FolderDialog setInitialPath(String initialPath) {
        this.initialPath = initialPath;
        return this;
    }

    public String open() {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        if (initialPath != null) {
            dialog.setFilterPath(initialPath);
        } else if (lastDirectory != null) {
            dialog.setFilterPath(lastDirectory);
        }
        String folder = dialog.open();
        if (folder != null) {
            lastDirectory = folder;
        }
        return folder;
    }
}
