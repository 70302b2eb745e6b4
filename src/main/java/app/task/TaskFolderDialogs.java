package app.task;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * The dialogs of the task tree's folder and rename actions, and the names they suggest.
 */
public final class TaskFolderDialogs {

    private static final String NEW_FOLDER = "New folder";

    private TaskFolderDialogs() {
    }

    /**
     * @return "New folder", or "New folder (2)", "(3)"... when the folder (null: the top level)
     *         already holds an item of that name
     */
    public static String defaultNameFor(UUID folderId) {
        Set<String> taken = DisplayNames.getInstance().getChildren(folderId).stream().map(AbstractTask::getName)
                .collect(Collectors.toSet());
        String name = NEW_FOLDER;
        for (int i = 2; taken.contains(name); i++) {
            name = NEW_FOLDER + " (" + i + ")";
        }
        return name;
    }

    /**
     * Asks for the task's or folder's new name.
     *
     * @return the name entered, or null when the user cancelled
     */
    public static String promptRename(AbstractTask task, Shell shell) {
        String item = task.isFolder() ? "folder" : "task";
        NameInputDialog dialog = new NameInputDialog(shell, "Rename " + item, "Please enter the new " + item + " name",
                task.getName(), task.getName());
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    /**
     * Asks before the selected tasks and folders (with all they hold) are deleted.
     */
    public static boolean confirmDelete(List<AbstractTask> selection, Shell shell) {
        boolean folders = selection.stream().anyMatch(AbstractTask::isFolder);
        String what = selection.size() == 1 ? "'" + selection.get(0).getName() + "'" : selection.size() + " items";
        return DialogUtils.confirmOkCancel(shell, "Delete", "Are you sure you want to delete " + what
                + (folders ? " and everything in the folder(s)" : "") + "?");
    }
}
