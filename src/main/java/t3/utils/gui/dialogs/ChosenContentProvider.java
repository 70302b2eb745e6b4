package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The dialog's chosen fields as a flat list: the viewer input is the list itself.
 */
class ChosenContentProvider implements ITreeContentProvider {
    final FieldChooserDialog fieldChooser;

    ChosenContentProvider(FieldChooserDialog fieldChooser) {
        this.fieldChooser = fieldChooser;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return ((List<?>) inputElement).toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
