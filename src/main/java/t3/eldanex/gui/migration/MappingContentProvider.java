package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.FieldMappingGroup;

/**
 * The mapping tree's content: the root mappings of the input array, and below each mapping group
 * its child mappings.
 */
class MappingContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		return input instanceof Object[] ? (Object[]) input : new Object[0];
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof FieldMappingGroup) {
			return ((FieldMappingGroup) element).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof FieldMapping ? ((FieldMapping) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof FieldMappingGroup && !((FieldMappingGroup) element).getChildren().isEmpty();
	}
}
