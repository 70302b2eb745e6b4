/*
 * Runs the command registered under ExecuteAction.instanceUuid through the shared EditHistory on
 * each widget selection.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ExecuteAction;

class ExecuteSelectionListener extends SelectionAdapter
{
    final EditHistory history;

    ExecuteSelectionListener(EditHistory history)
    {
        this.history = history;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // Goes through history.execute rather than acting directly, so the command is handled by
        // the shared EditHistory.
        history.execute( ExecuteAction.instanceUuid);
    }
}
