package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileType;

/**
 * Base of the file choosers: the title, the file type filters, the proposed file name and the
 * folder the native dialog starts in. Without a folder of its own, a dialog starts in the folder a
 * file was last chosen from. The setters hand back the chooser itself ({@link #getSelf()}).
 */
public abstract class AbstractFileDialog {

    /** Folder of the last chosen file, where the next dialog starts. */
    private static String lastDirectory;

    protected final Shell shell;
    private final String title;
    private final List<FileType> fileTypes = new ArrayList<>();
    private String fileName;
    private String filterPath;

    protected AbstractFileDialog(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** The chooser the setters return. */
    protected abstract Object getSelf();

    /** Opens the dialog; the chosen path, or null when the user cancels. */
    public abstract String chooseFile();

    /** Adds the file types to the dialog's filters, in order. */
    public AbstractFileDialog setFileTypes(FileType... types) {
        fileTypes.addAll(List.of(types));
        return (AbstractFileDialog) getSelf();
    }

    /** The file name the dialog proposes. */
    public AbstractFileDialog setFileName(String fileName) {
        this.fileName = fileName;
        return (AbstractFileDialog) getSelf();
    }

    /** The folder the dialog starts in. */
    public AbstractFileDialog setFilterPath(String filterPath) {
        this.filterPath = filterPath;
        return (AbstractFileDialog) getSelf();
    }

    /** The native dialog with this chooser's title, filters, file name and folder. */
    protected FileDialog createFileDialog(int style) {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        if (!fileTypes.isEmpty()) {
            dialog.setFilterNames(fileTypes.stream().map(FileType::getDisplayName).toArray(String[]::new));
            dialog.setFilterExtensions(fileTypes.stream().map(FileType::getJoinedExtensions).toArray(String[]::new));
        }
        if (fileName != null) {
            dialog.setFileName(fileName);
        }
        String folder = filterPath != null ? filterPath : lastDirectory;
        if (folder != null) {
            dialog.setFilterPath(folder);
        }
        return dialog;
    }

    /** The folder the next dialog without a folder of its own starts in. */
    protected void rememberDirectory(String directory) {
        lastDirectory = directory;
    }
}
