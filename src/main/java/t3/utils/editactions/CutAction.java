/*
 * Binds the EditAction contract to one StyledText: the label, icon and command id describe a Cut
 * entry, and execute passes ST.CUT to the editor's invokeAction so the widget's own cut handling
 * does the work.
 */
package t3.utils.editactions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

public class CutAction implements EditAction {

    private StyledText editor;

    public CutAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Cut";
    }

    @Override
    public IconName getIcon() {
        return IconName.Cut;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.CODE_EDITORS_CUT;
    }

    @Override
    public void execute() {
        editor.invokeAction(ST.CUT);
    }
}
