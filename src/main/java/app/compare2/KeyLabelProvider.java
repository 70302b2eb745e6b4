/*
 * Column label provider that shows each ResultNode's key as plain text; any element that is not a
 * ResultNode makes the cast fail.
 */
package app.compare2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.compare2.model.ResultNode;

// Собственный ColumnLabelProvider
class KeyLabelProvider extends ColumnLabelProvider {

    final CompareResultsView owner;
    KeyLabelProvider(CompareResultsView owner) { this.owner = owner; }
    @Override public String getText(Object e) { return ((ResultNode) e).getKey(); }
}
