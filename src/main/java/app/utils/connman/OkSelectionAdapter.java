package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * OK of the progress tracker: closes it once the action is done.
 */
class OkSelectionAdapter extends SelectionAdapter {

    final ProgressTrackerDialog owner;

    OkSelectionAdapter(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.close();
    }
}
