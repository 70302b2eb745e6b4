/*
 * Collapses the compare fields and ignored fields panes when "Compare all fields" becomes
 * selected. Each pane is hidden and given layout data that takes no room, and then the page is
 * laid out again.
 */
package app.compare.ui;

import static t3.utils.widgets.GridDataBuilder.fillGridData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Compare all fields" collapses both field panes, the way the dialog collapses the pane it
 * doesn't show.
 */
class CompareAllListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Composite compareFieldsComposite;
    final Composite ignoredFieldsComposite;
    final Composite pageComposite;

    CompareAllListener(ComparisonConfigDialog owner, Composite compareFieldsComposite, Composite ignoredFieldsComposite,
            Composite pageComposite) {
        this.owner = owner;
        this.compareFieldsComposite = compareFieldsComposite;
        this.ignoredFieldsComposite = ignoredFieldsComposite;
        this.pageComposite = pageComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Deselecting the radio also fires this event, and in that case nothing is done.
        if (!owner.compareAllButton.getSelection()) {
            return;
        }
        for (Composite pane : new Composite[] { compareFieldsComposite, ignoredFieldsComposite }) {
            // Hiding a pane alone would leave its space in the grid. A zero size hint with no
            // grabbing shrinks each pane to nothing.
            pane.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.MIN).grab(false, false).hint(0, 0).create());
            pane.setVisible(false);
        }
        // Both flags force every descendant to be laid out again, so the panes' new layout data
        // takes effect.
        pageComposite.layout(true, true);
    }
}
