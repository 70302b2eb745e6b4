package t3.eldanex.gui.changetype;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.CollectionRef;

/**
 * Rows of the related collection list: the collection's path, or "None" for the placeholder row
 * that stands for no related collection.
 */
class CollectionLabelProvider extends ColumnLabelProvider {
	final RelatedCollectionDialog dialog;

	CollectionLabelProvider(RelatedCollectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object element) {
		CollectionRef ref = (CollectionRef) element;
		return ref.getCollection() == null ? "None" : ref.getDisplayPath();
	}
}
