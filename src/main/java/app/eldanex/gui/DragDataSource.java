package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragSourceBase;

/**
 * Drag source that sets the drag data as soon as the drag starts.
 */
class DragDataSource extends DragSourceBase {
    final ConnectionTree owner;

    DragDataSource(ConnectionTree owner, String persistUid, Supplier frameSupplier) {
        super(persistUid, frameSupplier);
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // Base start handling runs first, then the data is filled in right away rather than only
        // when a drop target asks.
        super.dragStart(event);
        dragSetData(event);
    }
}
