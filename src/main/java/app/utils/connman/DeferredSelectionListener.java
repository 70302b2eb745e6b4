/*
 * Passes a selection event to the stored action through SwtUtils.runSafely, and skips the action
 * when the owner's container is already disposed by the time the callback runs.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtUtils;

class DeferredSelectionListener extends SelectionAdapter {
    final Consumer action;
    final ProgressIndicator owner;

    DeferredSelectionListener(ProgressIndicator owner, Consumer action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Consumer action = this.action;
        SwtUtils.runSafely(() -> {
            if (!SwtUtils.isDisposed(this.owner.container)) {
                action.accept(event);
            }
        });
    }
}
