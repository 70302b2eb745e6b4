/*
 * Column label provider that renders '=' in each row whatever the element, since getText ignores
 * its argument.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.veltavio.model.TableModel;

/**
 * Label provider that always shows '='.
 */
class EqualsLabelProvider extends ColumnLabelProvider {

	final TableModel source;

	EqualsLabelProvider(final TableModel source) {
		this.source = source;
	}

	@Override
	public String getText(final Object element) {
		return "=";
	}

}
