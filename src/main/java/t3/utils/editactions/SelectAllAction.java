/*
 * Select-all entry for one StyledText, reported under the GENERAL_SELECT_ALL command id rather
 * than a CODE_EDITORS one; execute passes ST.SELECT_ALL to the editor's invokeAction so the widget
 * selects its own text.
 */
package t3.utils.editactions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

public class SelectAllAction implements EditAction {

    private StyledText editor;

    public SelectAllAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Select all";
    }

    @Override
    public IconName getIcon() {
        return IconName.SelectAll;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.GENERAL_SELECT_ALL;
    }

    @Override
    public void execute() {
        editor.invokeAction(ST.SELECT_ALL);
    }
}
