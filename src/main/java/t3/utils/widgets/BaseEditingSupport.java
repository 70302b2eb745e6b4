package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Cell editing by a drop-down of choices. A subclass says which choices a row has, which one is
 * in force, how a choice is shown and what picking one does. Each of these hooks goes by several
 * names in the subclasses; every name hands on to the next, so a subclass overrides whichever one
 * it uses. Text typed into the drop-down that matches no choice goes through {@link #textToValue}.
 */
public abstract class BaseEditingSupport extends org.eclipse.jface.viewers.EditingSupport {

    /** The choices offered by the editor last made, in the order shown. */
    private Object[] choices = new Object[0];
    private ComboBoxCellEditor editor;

    protected BaseEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    // ---- the choices of a row ----

    protected Object[] getChoices(Object element) {
        return getOptions(element);
    }

    protected Object[] getOptions(Object element) {
        return getItems(element);
    }

    protected Object[] getItems(Object element) {
        throw new UnsupportedOperationException(getClass().getName() + " lists no choices");
    }

    // ---- the choice in force ----

    protected Object getChoice(Object element) {
        return getSelectedOption(element);
    }

    protected Object getSelectedOption(Object element) {
        return getCurrentValue(element);
    }

    protected Object getCurrentValue(Object element) {
        return getCurrentChoice(element);
    }

    protected Object getCurrentChoice(Object element) {
        return readValue(element);
    }

    protected Object readValue(Object element) {
        throw new UnsupportedOperationException(getClass().getName() + " reads no choice");
    }

    // ---- picking a choice ----

    protected void setChoice(Object element, Object value) {
        setSelectedOption(element, value);
    }

    protected void setSelectedOption(Object element, Object value) {
        applyChoice(element, value);
    }

    protected void applyChoice(Object element, Object value) {
        applyValue(element, value);
    }

    protected void applyValue(Object element, Object value) {
        throw new UnsupportedOperationException(getClass().getName() + " applies no choice");
    }

    // ---- showing a choice (these receive a choice, not a row) ----

    protected String getChoiceText(Object value) {
        return getLabel(value);
    }

    protected String getLabel(Object value) {
        return formatValue(value);
    }

    protected String formatValue(Object value) {
        return getChoiceLabel(value);
    }

    protected String getChoiceLabel(Object value) {
        return valueToText(value);
    }

    protected String valueToText(Object value) {
        return String.valueOf(value);
    }

    /** The choice for text typed into the drop-down; null (nothing is changed) by default. */
    protected Object textToValue(String text) {
        return null;
    }

    /** A row that is mapped onto itself can't be edited. */
    protected boolean isSelfMapped(Object element) {
        return false;
    }

    // ---- EditingSupport ----

    @Override
    protected boolean canEdit(Object element) {
        return !isSelfMapped(element);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        choices = getChoices(element);
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            labels[i] = getChoiceText(choices[i]);
        }
        if (editor == null || editor.getControl() == null || editor.getControl().isDisposed()) {
            editor = new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.NONE);
        } else {
            editor.setItems(labels);
        }
        return editor;
    }

    /** The index of the choice in force among the choices offered. */
    @Override
    protected Object getValue(Object element) {
        Object current = getChoice(element);
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == null ? current == null : choices[i].equals(current)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = value instanceof Integer ? (Integer) value : -1;
        if (index >= 0 && index < choices.length) {
            setChoice(element, choices[index]);
        } else if (editor != null && editor.getControl() instanceof CCombo) {
            Object typed = textToValue(((CCombo) editor.getControl()).getText());
            if (typed != null) {
                setChoice(element, typed);
            }
        }
    }
}
