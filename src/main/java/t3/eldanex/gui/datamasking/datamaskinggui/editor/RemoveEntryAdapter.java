/*
 * Forwards each selection event from the widget it is attached to into the action target's
 * removeEntry call; the event is not inspected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveEntryAdapter extends SelectionAdapter
{
    final ActionTarget actionTarget;

    RemoveEntryAdapter(ActionTarget actionTarget) { this.actionTarget = actionTarget; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.actionTarget.removeEntry();
    }
}
