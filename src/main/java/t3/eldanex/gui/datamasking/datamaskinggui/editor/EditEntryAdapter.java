/*
 * Forwards each selection event from the widget it is attached to into the action target's
 * editEntry call; the event itself is not inspected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditEntryAdapter extends SelectionAdapter
{
    final ActionTarget actionTarget;

    EditEntryAdapter(ActionTarget actionTarget) { this.actionTarget = actionTarget; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.actionTarget.editEntry();
    }
}
