package t3.eldanex.gui.index2;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags a row of the weighted fields table to another place in it: the dragged text is the
 * shuffle marker and the row index, which FieldDropAdapter reads.
 */
class FieldDragListener extends DragSourceAdapter {
    final TextIndexPanel panel;

    FieldDragListener(TextIndexPanel panel) {
        this.panel = panel;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = panel.fieldTable.getSelectionIndex() >= 0;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        event.data = "$3T_shuffle$" + panel.fieldTable.getSelectionIndex();
    }
}
