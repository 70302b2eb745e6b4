/*
 * Query code widget whose refresh records on the owning collection tab that the results tab is the
 * focused one, rather than doing anything else.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabKind;
import app.utils.gui.TabId;

class ResultsTabItem extends QueryCodeWidget {
    ResultsTabItem(CollectionTab owner, Composite parent, int style, SelectionAdapter listener, TabKind kind) {
        super(parent, style, listener, kind);
        this.owner = owner;
    }

    @Override
    public void refreshCode() {
        owner.focusedTab = TabId.RESULTS_TAB;
    }

    final CollectionTab owner;
}
