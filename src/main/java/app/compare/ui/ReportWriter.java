package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.comparison.FieldMatcher;

/**
 * How a compare field is found in the documents, as the "Match on" column shows it.
 */
class ReportWriter extends ColumnLabelProvider {
    final ComparisonConfigDialog owner;

    ReportWriter(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return MatchTypeEditingSupport.label(((FieldMatcher) element).jS);
    }
}
