package t3.utils.editactions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

/**
 * An action that can be executed through the UI
 */
public class CopyAction implements EditAction {

    private StyledText editor;

    /**
     * @param editor The styledtext on which the action will be executed
     */
    public CopyAction(StyledText editor) {
        this.editor = editor;
    }

    @Override
    public String getDescription() {
        return "Copy";
    }

    @Override
    public IconName getIcon() {
        return IconName.Copy;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.CODE_EDITORS_COPY;
    }

    @Override
    public void execute() {
        // Delegates to the widget's built-in copy action, which puts the current selection on the
        // clipboard. The editor passed in is the only target.
        editor.invokeAction(ST.COPY);
    }
}
