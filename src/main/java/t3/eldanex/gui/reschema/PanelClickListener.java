package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ICellEditorListener;

import com.google.common.base.Strings;

import app.utils.document.DocObject;

/**
 * Ends a field rename in the source tree that is cancelled: the editor is unlocked again, and a
 * new field that never got a name is dropped. An applied value is handled by the editing
 * support's setValue.
 */
class PanelClickListener implements ICellEditorListener {

    final FieldNameEditingSupport owner;
    final Object element;

    PanelClickListener(FieldNameEditingSupport owner, Object element) {
        this.owner = owner;
        this.element = element;
    }

    @Override
    public void applyEditorValue() {
        // setValue of the editing support renames the field and unlocks the editor
    }

    @Override
    public void cancelEditor() {
        DocObject field = (DocObject) element;
        if (Strings.isNullOrEmpty(field.getName())) {
            ((DocObject) field.getParent()).removeChild(field);
            owner.controller.sourceViewer.remove(element);
        }
        owner.controller.locked = false;
        owner.controller.updateSourceToolbar();
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        // the name is checked once, when it is applied
    }
}
