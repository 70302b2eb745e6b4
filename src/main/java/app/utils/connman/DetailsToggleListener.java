package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the step table of the progress tracker.
 */
class DetailsToggleListener extends SelectionAdapter {

    final ProgressTrackerDialog owner;

    DetailsToggleListener(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setDetailsVisible(!owner.detailsPane.getVisible());
    }
}
