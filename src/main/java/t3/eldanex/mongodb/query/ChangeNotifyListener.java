/*
 * Selection listener that reports each selection on its widget to the query callbacks as a value
 * change. It keeps the text search editor it was built for.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener to notify on changed values
 */
class ChangeNotifyListener extends SelectionAdapter {
    final QueryCallbacks callbacks;
    final TextSearchValueEditor owner;

    ChangeNotifyListener(TextSearchValueEditor editor, QueryCallbacks callbacks) {
        this.owner = editor;
        this.callbacks = callbacks;
    }

    public void widgetSelected(SelectionEvent e) {
        callbacks.notifyChanged();
    }
}
