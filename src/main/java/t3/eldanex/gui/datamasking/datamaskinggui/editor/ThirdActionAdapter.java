package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection edits an entry through the action target.
 */
class ThirdActionAdapter extends SelectionAdapter
{
    final ActionTarget actionTarget;

    ThirdActionAdapter(ActionTarget actionTarget) { this.actionTarget = actionTarget; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.actionTarget.editEntry();
    }
}
