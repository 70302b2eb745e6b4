/*
 * Runs the command registered under MoveUpAction.instanceUuid through the tab's undoManager each
 * time the widget is selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class EditSelectionListener extends SelectionAdapter
{
    final MaskingTabComposite tab;

    EditSelectionListener(MaskingTabComposite tab)
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // The command is looked up by its id, so the undoManager must already know
        // MoveUpAction.instanceUuid.
        tab.undoManager.execute( MoveUpAction.instanceUuid);
    }
}
