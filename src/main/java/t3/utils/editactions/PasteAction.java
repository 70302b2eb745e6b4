/*
 * Same shape as the cut and copy actions, but for Paste: fixed label, icon and command id describe
 * the entry, and execute passes ST.PASTE to the held StyledText's invokeAction.
 */
package t3.utils.editactions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

public class PasteAction implements EditAction {

    private StyledText editor;

    public PasteAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Paste";
    }

    @Override
    public IconName getIcon() {
        return IconName.Paste;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.CODE_EDITORS_PASTE;
    }

    @Override
    public void execute() {
        editor.invokeAction(ST.PASTE);
    }
}
