/*
 * Presents a Redo entry for one StyledText; unlike the cut, copy and paste actions it does not
 * call invokeAction but delegates to TextEditHelper.redo, passing the editor given at
 * construction.
 */
package t3.utils.editactions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import app.utils.gui.TextEditHelper;
import t3.utils.gui.images.IconName;

public class RedoAction implements EditAction {

    private StyledText editor;

    public RedoAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Redo";
    }

    @Override
    public IconName getIcon() {
        return IconName.Redo;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.GENERAL_REDO;
    }

    @Override
    public void execute() {
        TextEditHelper.redo(editor);
    }
}
