package t3.eldanex.gui.index.table;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.document.DocNode;

/**
 * Edits the weight of a text index field in place: the cell takes a whole number, which becomes
 * the field's value.
 */
public class CellEditingSupport extends EditingSupport {

	private final CellEditor editor;

	public CellEditingSupport(TableViewer viewer) {
		super(viewer);
		this.editor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof DocNode;
	}

	@Override
	protected Object getValue(Object element) {
		return String.valueOf(((DocNode) element).getValue());
	}

	/**
	 * A value that is not a whole number leaves the weight as it was.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		String text = String.valueOf(value).trim();
		if (NumberUtils.isDigits(text)) {
			try {
				((DocNode) element).setValue(Integer.valueOf(text));
				getViewer().update(element, null);
			} catch (NumberFormatException e) {
				// too large for an int: the weight stays as it was
			}
		}
	}
}
