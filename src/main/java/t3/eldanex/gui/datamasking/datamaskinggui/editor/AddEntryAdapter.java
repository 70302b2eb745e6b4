/*
 * Forwards each selection event from the widget it is attached to into the action target's
 * addEntry call; the event itself is not inspected.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddEntryAdapter extends SelectionAdapter
{
    final ActionTarget actionTarget;

    AddEntryAdapter(ActionTarget actionTarget) { this.actionTarget = actionTarget; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.actionTarget.addEntry();
    }
}
