package app.compare.ui;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Use the same projection for source and target" shows the single projection editor when checked and
 * the source and target editors side by side otherwise; the texts stay as they are.
 */
class SameProjectionListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;
    final StackLayout stackLayout;
    final Composite singleComposite;
    final Composite splitComposite;
    final Composite editorComposite;

    SameProjectionListener(ComparisonConfigDialog owner, StackLayout stackLayout, Composite singleComposite,
            Composite splitComposite, Composite editorComposite) {
        this.owner = owner;
        this.stackLayout = stackLayout;
        this.singleComposite = singleComposite;
        this.splitComposite = splitComposite;
        this.editorComposite = editorComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        stackLayout.topControl = owner.sameProjectionButton.getSelection() ? singleComposite : splitComposite;
        editorComposite.layout();
    }
}
