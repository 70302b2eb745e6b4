package t3.utils.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Cell editing by a read-only drop-down of values (objects, not indexes): a subclass gives a row's
 * values and the text of each value, and reads and writes the row's value itself.
 */
public abstract class ComboEditingSupport extends EditingSupport {

	private ComboBoxViewerCellEditor editor;

	protected ComboEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	/**
	 * The values the row's cell may take, in the order shown.
	 */
	protected abstract Object[] getValues(Object element);

	/**
	 * The text of one of the values (not of a row).
	 */
	protected abstract String getLabel(Object value);

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (editor == null || editor.getControl() == null || editor.getControl().isDisposed()) {
			editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
			editor.setContentProvider(ArrayContentProvider.getInstance());
			editor.setLabelProvider(new ValueLabelProvider());
		}
		editor.setInput(getValues(element));
		return editor;
	}

	/**
	 * Shows each value by {@link ComboEditingSupport#getLabel}.
	 */
	private class ValueLabelProvider extends LabelProvider {

		@Override
		public String getText(Object value) {
			return getLabel(value);
		}
	}
}
