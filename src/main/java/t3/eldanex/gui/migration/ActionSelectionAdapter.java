/*
 * Forwards each selection on the attached widget to the held MappingActions by calling
 * performAction, and ignores the event's details.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
    final MappingActions actions;

    ActionSelectionAdapter(MappingActions actions) {
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        actions.performAction();
    }
}
