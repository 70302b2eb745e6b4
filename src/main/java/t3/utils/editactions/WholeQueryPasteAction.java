/*
 * Paste counterpart of WholeQueryCopyAction: the constructor's Runnable is the whole behaviour,
 * run on each execute, while getIcon returns null and the label and COLLECTION_ command id name
 * the entry.
 */
package t3.utils.editactions;

import t3.utils.fields.CommandId;
import t3.utils.gui.images.IconName;

public class WholeQueryPasteAction implements EditAction {

    private Runnable runnable;

    public WholeQueryPasteAction(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public String getDescription() {
        return "Paste whole query";
    }

    @Override
    public IconName getIcon() {
        return null;
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.COLLECTION_PASTE_WHOLE_QUERY;
    }

    @Override
    public void execute() {
        runnable.run();
    }
}
