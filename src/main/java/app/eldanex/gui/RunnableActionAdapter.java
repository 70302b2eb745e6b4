/*
 * Selection listener that runs the owner's rescanAction, read at click time, and does nothing
 * while that action is null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableActionAdapter extends SelectionAdapter {
    final DragAndDropComposite owner;

    RunnableActionAdapter(DragAndDropComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.rescanAction != null) {
            owner.rescanAction.run();
        }
    }
}
