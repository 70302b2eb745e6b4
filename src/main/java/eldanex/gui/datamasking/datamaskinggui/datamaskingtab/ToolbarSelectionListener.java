/*
 * Runs the command registered under MoveUpAction.instanceUuid through the panel's history each
 * time the toolbar item is selected.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

class ToolbarSelectionListener extends SelectionAdapter
{
    final MaskingTabPanel panel;

    ToolbarSelectionListener(MaskingTabPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // The command goes through the panel's history by its id, so that history must already
        // know MoveUpAction.instanceUuid.
        this.panel.history.execute( MoveUpAction.instanceUuid);
    }
}
