/*
 * Supplies the text the field chooser's viewer shows for each element, read from that element as a
 * DocNode.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.viewers.LabelProvider;

import app.utils.document.DocNode;

/**
 * Shows each chosen field by its name.
 */
class ChosenLabelProvider extends LabelProvider {
    final FieldChooserDialog fieldChooser;

    ChosenLabelProvider(FieldChooserDialog fieldChooser) {
        this.fieldChooser = fieldChooser;
    }

    @Override
    public String getText(Object element) {
        // Every element must be a DocNode; any other element fails this cast with a
        // ClassCastException.
        return ((DocNode) element).getName();
    }
}
