/*
 * Lets any selectable widget trigger a refresh of an ActionTarget; the event content is not
 * examined, so one adapter fits buttons and menu items alike.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * An adapter which refreshes the action target on selection
 */
class RefreshSelectionAdapter extends SelectionAdapter
{
    final ActionTarget actionTarget;

    RefreshSelectionAdapter(ActionTarget actionTarget)
    {
        this.actionTarget = actionTarget;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        this.actionTarget.refresh();
    }
}
