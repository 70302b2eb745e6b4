/*
 * Adapts a Runnable to a selection listener, running it on each widget selection without looking
 * at the event.
 */
package t3.utils.export.ui3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionAdapter(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
