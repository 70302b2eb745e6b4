/*
 * Column label provider for result tree nodes, whose text comes already styled from each
 * ResultNode.
 */
package app.compare2;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ResultNode;
import t3.utils.widgets.StyledColumnLabelProvider;

// --- ColumnLabelProvider ---
class NodeLabelProvider extends StyledColumnLabelProvider {

    final CompareResultsView owner;

    NodeLabelProvider(CompareResultsView owner) {
        this.owner = owner;
    }


    // Поддержка стилизованного текста
    public StyledString getStyledText(Object element) {
        // Every element given to this column must be a ResultNode, or the cast throws
        // ClassCastException.
        ResultNode e = (ResultNode) element;
        return e.getStyledLabel();
    }


}
