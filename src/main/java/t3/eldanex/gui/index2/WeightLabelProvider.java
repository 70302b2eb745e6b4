package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocField;

/**
 * The Weight column of the text index fields: the weight held as the field's value.
 */
class WeightLabelProvider extends ColumnLabelProvider {
    final TextIndexPanel parent;

    WeightLabelProvider(TextIndexPanel owner) {
        this.parent = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DocField ? String.valueOf(((DocField) element).getValue()) : "";
    }
}
