package t3.eldanex.gui.aggregation;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Table;

/**
 * The Class TableDragSourceAdapter.
 */
class TableDragSourceAdapter extends DragSourceAdapter {

    /**
     * The table.
     */
    final Table table;

    /**
     * The owner.
     */
    final AggregationPanel owner;

    /**
     * Instantiates a new table drag source adapter.
     *
     * @param owner the owner
     * @param table the table
     */
    TableDragSourceAdapter(AggregationPanel owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // indexOf gives -1 when the item is not in the table, and that cancels the drag. Otherwise
        // the flag stays set until dragFinished clears it.
        Integer selectionIdx = table.getSelectionCount() == 0 ? -1 : table.indexOf(table.getSelection()[0]);
        if (selectionIdx == -1) {
            event.doit = false;
        } else {
            owner.dragInProgress = true;
            table.setFocus();
        }
    }

    /**
     * Drag set data.
     *
     * @param event the event
     */
    public void dragSetData(DragSourceEvent event) {
        int idx = table.indexOf(table.getSelection()[0]);
        // The transferred data is the selected row index as a decimal string.
        event.data = Integer.valueOf(idx).toString();
    }

    /**
     * Drag finished.
     *
     * @param event the event
     */
    public void dragFinished(DragSourceEvent event) {
        owner.dragInProgress = false;
    }
}
