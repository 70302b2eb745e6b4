package app.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * When the cells of a table or tree viewer start editing: on a left click on the cell (a right
 * click is left to the context menu), on Return or F2, on Tab from the neighbouring cell, and
 * when the program asks.
 */
public class EditorActivationSupport extends ColumnViewerEditorActivationStrategy {

    public EditorActivationSupport(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
                return ((MouseEvent) event.sourceEvent).button == 1;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                return event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.keyCode == SWT.F2;
            default:
                return false;
        }
    }
}
