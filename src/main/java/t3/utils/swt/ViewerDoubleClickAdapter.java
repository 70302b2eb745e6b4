package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Double-click listener of a viewer that hands the double-clicked element to the subclass;
 * double-clicks on empty space are ignored.
 */
public abstract class ViewerDoubleClickAdapter implements IDoubleClickListener {
    protected final ColumnViewer viewer;

    protected ViewerDoubleClickAdapter(ColumnViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element != null) {
            handleDoubleClick(element);
        }
    }

    protected abstract void handleDoubleClick(Object element);
}
