package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the database list field only while databases are listed by hand.
 */
class ListDatabasesListener extends SelectionAdapter {
    final AuthenticationPanel owner;

    ListDatabasesListener(AuthenticationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setDatabasesVisible(owner.isListDatabasesSelected());
        owner.optionsPanel.layout(true, true);
    }
}
