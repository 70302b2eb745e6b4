/*
 * Runs the remove-mask command by its id on an edit history taken from either host view, so one
 * listener serves both the panel and the composite.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskCommand;

/** Removes the masks of the selected fields, through the view's undo history. */
class RemoveMaskListener extends SelectionAdapter {
    /**
     * Taken once in the constructor, so the host's history must already be set when this listener
     * is built.
     */
    final EditHistory history;

    RemoveMaskListener(MaskingTabPanel panel) {
        this.history = panel.history;
    }

    RemoveMaskListener(MaskingTabComposite tab) {
        this.history = tab.undoManager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        history.execute(RemoveMaskCommand.instanceId);
    }
}
