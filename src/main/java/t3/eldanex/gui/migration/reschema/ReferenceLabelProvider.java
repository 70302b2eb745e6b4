/*
 * Column label provider for the related-collection table.
 */
package t3.eldanex.gui.migration.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.CollectionRef;

class ReferenceLabelProvider extends ColumnLabelProvider {

    final RelatedCollectionPage model;

    ReferenceLabelProvider(RelatedCollectionPage model) {
        this.model = model;
    }

    @Override
    public String getText(Object element) {
        var ref = (CollectionRef) element;
        // A null connection id marks the placeholder row. For example, collection orders in
        // database sales shows as orders@sales.
        if (ref.getConnectionId() == null) return "None";
        return ref.getCollection() + "@" + ref.getDatabase();
    }
}
