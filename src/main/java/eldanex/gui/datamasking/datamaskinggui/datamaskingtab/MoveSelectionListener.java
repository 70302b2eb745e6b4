/*
 * Runs the command registered under RemoveMaskCommand.instanceId through the shared EditHistory on
 * each widget selection.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMaskCommand;

class MoveSelectionListener extends SelectionAdapter
{
    final EditHistory history;

    MoveSelectionListener(EditHistory history)
    {
        this.history = history;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // The command is found by its id, so EditHistory must already know
        // RemoveMaskCommand.instanceId.
        history.execute( RemoveMaskCommand.instanceId);
    }
}
