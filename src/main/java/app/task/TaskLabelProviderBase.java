package app.task;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The name column of the task tree: each element is an {@link AbstractTask}, shown by its name.
 * Subclasses give the image.
 */
abstract class TaskLabelProviderBase extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		return ((AbstractTask) element).getName();
	}
}
