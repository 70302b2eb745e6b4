package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Compare all fields except specified ignored fields" shows the ignored fields pane.
 */
class CompareExceptIgnoredListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final Composite pageComposite;
    final Composite compareFieldsComposite;
    final Composite ignoredFieldsComposite;

    CompareExceptIgnoredListener(ComparisonConfigDialog owner, Composite pageComposite, Composite compareFieldsComposite,
            Composite ignoredFieldsComposite) {
        this.owner = owner;
        this.pageComposite = pageComposite;
        this.compareFieldsComposite = compareFieldsComposite;
        this.ignoredFieldsComposite = ignoredFieldsComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The radio losing its selection is told too; only the chosen one acts.
        if (owner.compareExceptIgnoredButton.getSelection()) {
            owner.showIgnoredFieldsPane(pageComposite, compareFieldsComposite, ignoredFieldsComposite);
            owner.fitHeight();
        }
    }
}
