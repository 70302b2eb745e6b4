/*
 * Selection listener that passes each selection on its widget to the query callbacks as a change
 * notification. It keeps the text search editor it was created with.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener to notify on changed values
 */
class RefreshNotifyListener extends SelectionAdapter {
    final QueryCallbacks callbacks;
    final TextSearchValueEditor owner;

    RefreshNotifyListener(TextSearchValueEditor editor, QueryCallbacks callbacks) {
        this.owner = editor;
        this.callbacks = callbacks;
    }

    public void widgetSelected(SelectionEvent e) {
        callbacks.notifyChanged();
    }
}
