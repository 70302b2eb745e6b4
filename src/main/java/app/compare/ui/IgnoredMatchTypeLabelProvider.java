package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.comparison.FieldMatcher;

/**
 * How an ignored field is found in the documents, as the "Match on" column shows it.
 */
class IgnoredMatchTypeLabelProvider extends ColumnLabelProvider {
    final ComparisonConfigDialog owner;

    IgnoredMatchTypeLabelProvider(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return MatchTypeEditingSupport.label(((FieldMatcher) element).jS);
    }
}
