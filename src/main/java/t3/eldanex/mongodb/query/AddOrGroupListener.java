/*
 * Selection listener that adds an OR sub-group to the owning placeholder's query group each time
 * its widget is selected.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddOrGroupListener extends SelectionAdapter {
    final QueryPlaceholder   owner;

    AddOrGroupListener(QueryPlaceholder owner) {
        this.owner = owner;
    }
    
    public void widgetSelected(SelectionEvent e) {
        owner.group.addGroup(LogicalOp.OR);
    }
}
