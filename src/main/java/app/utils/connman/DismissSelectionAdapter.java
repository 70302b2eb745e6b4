package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel of the progress tracker: runs the cancel handlers and closes it.
 */
class DismissSelectionAdapter extends SelectionAdapter {

    final ProgressTrackerDialog owner;

    DismissSelectionAdapter(ProgressTrackerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.cancelHandlers.forEach((Consumer<CancelAction>) Runnable::run);
        owner.close();
    }
}
