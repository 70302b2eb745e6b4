package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileType;

/**
 * An open-file dialog with a title and file type filters, that starts in the folder a file was
 * last chosen from. Returns the chosen file, or null when the user cancels.
 */
public class FileDialogWrapper {

    /** Folder of the last chosen file, where the next dialog starts. */
    private static String lastDirectory;

    private final Shell shell;
    private final String title;
    private final List<FileType> fileTypes = new ArrayList<>();

    public FileDialogWrapper(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** Adds the file types to the dialog's filters, in order. */
    public FileDialogWrapper withFileTypes(FileType... types) {
        fileTypes.addAll(Arrays.asList(types));
        return this;
    }

    public FileDialogWrapper withFilters(FileType... types) {
        return withFileTypes(types);
    }

    public FileDialogWrapper withFileType(FileType type) {
        return withFileTypes(type);
    }

    public FileDialogWrapper addFilters(FileType... types) {
        return withFileTypes(types);
    }

    public FileDialogWrapper setFilters(FileType... types) {
        return withFileTypes(types);
    }

    public FileDialogWrapper setFilterTypes(FileType... types) {
        return withFileTypes(types);
    }

    public FileDialogWrapper filter(FileType type) {
        return withFileTypes(type);
    }

    private FileDialog createDialog(int style) {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        if (!fileTypes.isEmpty()) {
            dialog.setFilterNames(fileTypes.stream().map(FileType::getDisplayName).toArray(String[]::new));
            dialog.setFilterExtensions(fileTypes.stream().map(FileType::getJoinedExtensions).toArray(String[]::new));
        }
        if (lastDirectory != null) {
            dialog.setFilterPath(lastDirectory);
        }
        return dialog;
    }

    /** Lets the user pick one file. */
    public File open() {
        String path = createDialog(SWT.OPEN).open();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        lastDirectory = file.getParent();
        return file;
    }

    public File openFile() {
        return open();
    }

    public File chooseFile() {
        return open();
    }

    public File chooseOpenFile() {
        return open();
    }

    public File selectFile() {
        return open();
    }

    /** Lets the user pick several files; empty when the user cancels. */
    public List<File> openMultiple() {
        FileDialog dialog = createDialog(SWT.OPEN | SWT.MULTI);
        List<File> files = new ArrayList<>();
        if (dialog.open() != null) {
            for (String name : dialog.getFileNames()) {
                files.add(new File(dialog.getFilterPath(), name));
            }
            lastDirectory = dialog.getFilterPath();
        }
        return files;
    }
}
