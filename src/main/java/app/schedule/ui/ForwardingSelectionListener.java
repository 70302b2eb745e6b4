/*
 * Selection listener that passes each event to the handler held by a SelectionBinding, reading the
 * handler on every event rather than at construction.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardingSelectionListener extends SelectionAdapter { final SelectionBinding binding;
    final TaskTabHost host;


    ForwardingSelectionListener(TaskTabHost host, SelectionBinding binding) {
        this.host = host;
        this.binding = binding;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null handler turns the event into a no-op.
        if (binding.handler != null)
            binding.handler.accept(e);
    }
}
