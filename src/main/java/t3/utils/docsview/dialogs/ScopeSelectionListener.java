package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the skip and limit choices and the current query only while the scope is the documents
 * matching the query.
 */
class ScopeSelectionListener extends SelectionAdapter {
    final RemoveFieldDialog owner;
    final Composite modifiers;
    final Composite main;

    ScopeSelectionListener(RemoveFieldDialog owner, Composite modifiers, Composite main) {
        this.owner = owner;
        this.modifiers = modifiers;
        this.main = main;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean matching = owner.scopeCombo.getSelectionIndex() == RemoveFieldScope.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex();
        if (matching) {
            owner.initializeValues();
        }
        modifiers.setVisible(matching);
        owner.jsonEditor.setVisible(matching);
        main.layout(true, true);
    }
}
