/*
 * Runs the stored runnable of a context action when the widget it is attached to is selected; the
 * view is kept in a field beside the action.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ContextActionListener extends SelectionAdapter {

    final ContextAction context;

    final OperationsView operation;

    ContextActionListener(OperationsView view, ContextAction contextAction) {
        super();
        this.operation = view;
        this.context = contextAction;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The runnable is read from the action at click time.
        context.action.run();
    }
}
