/*
 * Handles a click on the Aggregation Editor button: it runs the owner's refresh hook, then sends
 * the query on only while MongoDB Shell is selected and the source is an aggregate query.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.AggregateQuery;

class AggregationEditorListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    AggregationEditorListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        owner.refreshCode();
        if (owner.isMongoShellSelected() && owner.source instanceof AggregateQuery) {
            owner.sendToAggregationEditor();
        }
    }
}
