package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Calls onActivated with the selected element when a context menu is asked for on the viewer
 * (right click or the menu key).
 */
public abstract class ViewerTriggerAdapter implements Listener {
    protected final ColumnViewer viewer;

    protected ViewerTriggerAdapter(ColumnViewer viewer) {
        this.viewer = viewer;
        viewer.getControl().addListener(SWT.MenuDetect, this);
    }

    @Override
    public void handleEvent(Event event) {
        Object selection = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selection != null) {
            onActivated(selection);
        }
    }

    /** Called with the element selected when the menu is asked for. */
    protected abstract void onActivated(Object selection);
}
