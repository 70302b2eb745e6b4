/*
 * Undo counterpart of RedoAction, with the same GENERAL_ command-id family and the same route:
 * execute hands the constructor's StyledText to TextEditHelper.undo instead of invoking a
 * StyledText action directly.
 */
package t3.utils.editactions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import app.utils.gui.TextEditHelper;
import t3.utils.gui.images.IconName;

public class UndoAction implements EditAction {

    private StyledText editor;

    public UndoAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Undo";
    }

    @Override
    public IconName getIcon() {
        return IconName.Undo;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.GENERAL_UNDO;
    }

    @Override
    public void execute() {
        TextEditHelper.undo(editor);
    }

}
