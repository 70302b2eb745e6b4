/*
 * Rename dialog for a query or a folder. A validator rejects names that are blank, already used
 * under the same parent, or longer than 125 characters. okPressed builds a fresh instance with the
 * old id and the trimmed new name and passes it to updateResource. result stays BOOKMARK_NOT_SAVED
 * when the name is unchanged, and openAndGetResult returns it after open() returns.
 */
package t3.utils.bookmarks.ui.editors;

import java.util.Objects;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.Connection2;
import t3.utils.bookmark.BookmarkSaveState;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.gui.dialogs.NameInputDialog;

public class RenameItemDialog extends NameInputDialog {

    final AbstractHistoryItem item;
    final Connection2 parentFolder;
    final Shell shell;
    final String type;
    BookmarkSaveState result = BookmarkSaveState.BOOKMARK_NOT_SAVED;

    public RenameItemDialog(Shell shell, final AbstractHistoryItem item) {

        // Title, prompt and validator come from static helpers because instance fields cannot be
        // read before the super call.
        super(shell, String.format("Rename %s", typeName(item)), String.format("Type the new name for the %s:", typeName(item)), item.getName(), validatorFor(item), true);

        this.shell = shell;
        this.item = item;
        this.parentFolder = item.getHolder();
        this.type = typeName(item);
    }


    private static IInputValidator validatorFor(final AbstractHistoryItem item) {
        return text -> {
            // Checks run on the trimmed text, so "  report  " is tested as "report".
            final String newName = text.trim();
            if (newName.isEmpty()) {
                return String.format("Given %s name is empty, please enter a non-blank name.", typeName(item));
            } else if (!Objects.equals(item.getName(), newName) && item.getResource().findByName(newName, item.getParentId()) != null) {
                return duplicateNameMessage(item);
            } else if (newName.length() > 125) {
                return QueryFolderHelper.exceedsLengthMessage(typeName(item));
            } else {
                // A null message tells the input dialog the text is valid.
                return null;
            }
        };
    }

    private static String duplicateNameMessage(final AbstractHistoryItem item) {
        return String.format("Given %s name already exists.", typeName(item));
    }

    private static String typeName(final AbstractHistoryItem item) {
        return item instanceof FolderItem ? "folder" : "query";
    }

    @Override
    protected void okPressed() {
        final String newName = getValue();
        // A null value or a name unchanged after trimming skips the update and leaves result as
        // not saved.
        if (newName != null && !Objects.equals(item.getName(), newName.trim())) {
            final SourceRegistry resource = item.getResource();
            // Only the id and the trimmed name are set here on the new instance.
            final AbstractHistoryItem newInstance = (AbstractHistoryItem) item.newInstance();
            newInstance.setId(item.getId());
            newInstance.setName(newName.trim());
            result = resource.updateResource(item, newInstance);
            if (!result.isSaved()) {
                Logger.warn("Failed to rename query " + item.getName());
            }
            // The dialog closes whether or not the update succeeded; a failure is only logged.
            super.okPressed();
        } else {
            super.okPressed();
        }
    }

    @Override
    public boolean close() {
        return super.close();
    }

    public BookmarkSaveState openAndGetResult() {
        super.open();
        return result;
    }
}
