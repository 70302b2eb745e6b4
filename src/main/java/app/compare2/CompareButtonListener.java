/*
 * Selection listener that sends every widget selection straight to the owning presenter's compare
 * call and ignores the event details.
 */
package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareButtonListener extends SelectionAdapter {

    final ComparePresenter owner;
    CompareButtonListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.compare();
    }
}
