/*
 * Generic SWT listener that passes every event it receives to the presenter's handleTreeEvent,
 * tagged as coming from the source tree.
 */
package app.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SourceTreeListener implements Listener {

    final ComparePresenter owner;
    SourceTreeListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event e) {
        owner.handleTreeEvent(TreeSide.SourceTree, e);

    }
}
