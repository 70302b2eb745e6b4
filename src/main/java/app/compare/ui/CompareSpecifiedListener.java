package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Compare specified fields only" shows the compare fields pane.
 */
class CompareSpecifiedListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Composite pageComposite;
    final Composite compareFieldsComposite;
    final Composite ignoredFieldsComposite;

    CompareSpecifiedListener(ComparisonConfigDialog owner, Composite pageComposite, Composite compareFieldsComposite,
            Composite ignoredFieldsComposite) {
        this.owner = owner;
        this.pageComposite = pageComposite;
        this.compareFieldsComposite = compareFieldsComposite;
        this.ignoredFieldsComposite = ignoredFieldsComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The radio losing its selection is told too; only the chosen one acts.
        if (owner.compareSpecifiedButton.getSelection()) {
            owner.showSpecificFieldsPane(pageComposite, compareFieldsComposite, ignoredFieldsComposite);
            owner.fitHeight();
        }
    }
}
