/*
 * Selection listener that makes the presenter's tree control repaint on each selection, with no
 * other change of state.
 */
package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedrawSelectionListener extends SelectionAdapter {

    final ComparePresenter owner;

    RedrawSelectionListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.treeControl.redraw();
    }
}
