/*
 * Selection listener that runs the owner's copyPathAction. The action is read from the owner at
 * click time, not at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    RunnableSelectionListener(DragAndDropComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyPathAction.run();
    }

    final DragAndDropComposite owner;

}
