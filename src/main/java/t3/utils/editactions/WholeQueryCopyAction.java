/*
 * Copy-whole-query entry whose work is supplied by the caller as a Runnable, which execute simply
 * runs; it holds no editor, and getIcon returns null, so no icon is given.
 */
package t3.utils.editactions;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

public class WholeQueryCopyAction implements EditAction {

    private Runnable runnable;

    public WholeQueryCopyAction(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public String getDescription() {
        return "Copy whole query";
    }

    @Override
    public IconName getIcon() {
        return null;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.COLLECTION_COPY_WHOLE_QUERY;
    }

    @Override
    public void execute() {
        runnable.run();
    }
}
