/*
 * Supplies the text of the match fields table's name column, which is the field name exactly as
 * entered.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.comparison.FieldMatcher;

/**
 * The name of a match field, as entered.
 */
class MatchFieldLabelProvider extends ColumnLabelProvider {
    final ComparisonConfigDialog owner;

    MatchFieldLabelProvider(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Each row must be a FieldMatcher, or this cast throws. The name is shown untrimmed.
        return ((FieldMatcher) element).fieldName;
    }
}
