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
 * Cell editing by a read-only drop-down of choices of one type: a subclass gives a row's choices,
 * the text of a choice, the row's choice in force and what picking one does.
 */
public abstract class ChoiceEditingSupport<T> extends EditingSupport {

	private ComboBoxViewerCellEditor editor;

	protected ChoiceEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	protected abstract T[] getChoices(Object element);

	protected abstract String textFor(T choice);

	protected abstract T resolveChoice(Object element);

	protected abstract void storeChoice(Object element, T choice);

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (editor == null || editor.getControl() == null || editor.getControl().isDisposed()) {
			editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
			editor.setContentProvider(ArrayContentProvider.getInstance());
			editor.setLabelProvider(new ChoiceLabelProvider());
		}
		editor.setInput(getChoices(element));
		return editor;
	}

	@Override
	protected Object getValue(Object element) {
		return resolveChoice(element);
	}

	/**
	 * Stores the picked choice and shows the row again.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void setValue(Object element, Object value) {
		storeChoice(element, (T) value);
		getViewer().update(element, null);
	}

	/**
	 * Shows each choice by {@link ChoiceEditingSupport#textFor}.
	 */
	private class ChoiceLabelProvider extends LabelProvider {

		@Override
		@SuppressWarnings("unchecked")
		public String getText(Object choice) {
			return textFor((T) choice);
		}
	}
}
