/*
 * On selection, runs the results view's callback field as it is at that moment, and does nothing
 * while it is null.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunCallbackHandler extends SelectionAdapter {
    final ResultsSection view;

    RunCallbackHandler(ResultsSection view) {
        this.view = view;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        if (view.callback != null) view.callback.run();
    }
}
