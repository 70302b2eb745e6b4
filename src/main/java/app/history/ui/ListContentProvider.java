/*
 * Gives a JFace structured viewer its elements by turning the viewer's input, a list of
 * HistoryRow, into an array.
 */
package app.history.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class ListContentProvider implements IStructuredContentProvider {

    final CollectionHistoryTab owner;

    ListContentProvider(CollectionHistoryTab owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a non-null List: any other type fails this cast with
        // ClassCastException, and a null input fails at toArray.
        List<HistoryRow> view = (List) inputElement;
        return view.toArray();
    }
}
