package app.utils.pagedtable;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;

/**
 * Holds the operations, transfer types and listener of a drag source.
 */
class DragSourceSpec {
    public final int operations;
    public final Transfer[] transfers;
    public final DragSourceAdapter listener;
    public DragSourceSpec(int operations,
            Transfer[] transfers, DragSourceAdapter listener) {
        this.operations = operations;
        // The array is stored as passed, not copied. Later changes to the caller's array show
        // through.
        this.transfers = transfers;
        this.listener = listener;
    }
}
