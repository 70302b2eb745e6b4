package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.comparison.FieldMatcher;

/**
 * How a compare field is found in the documents, as the "Match on" column shows it.
 */
class CompareMatchTypeLabelProvider extends ColumnLabelProvider {
    final ComparisonConfigDialog owner;

    CompareMatchTypeLabelProvider(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return MatchTypeEditingSupport.label(((FieldMatcher) element).jS);
    }
}
