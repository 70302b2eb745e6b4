package t3.eldanex.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;

import t3.eldanex.gui.index.table.CellEditingSupport;

/**
 * Edits the weight of a text index field in place and hands the edited field to the callback,
 * which saves the weights.
 */
public class FieldWeightEditingSupport extends CellEditingSupport {

	private final Consumer<Object> onChange;

	public FieldWeightEditingSupport(TableViewer viewer, Consumer<Object> onChange) {
		super(viewer);
		this.onChange = onChange;
	}

	@Override
	protected void setValue(Object element, Object value) {
		super.setValue(element, value);
		onChange.accept(element);
	}
}
