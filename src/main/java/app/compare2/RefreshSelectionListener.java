/*
 * Selection listener that calls the presenter's updateState and then refresh, in that order, on
 * every selection event.
 */
package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final ComparePresenter owner;
    RefreshSelectionListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateState();
        owner.refresh();
    }
}
