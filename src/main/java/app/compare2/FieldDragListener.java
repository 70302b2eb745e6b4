/*
 * Drag source for a named field whose data comes from a supplier; after the base class starts the
 * drag, it also calls dragSetData at once on the same event.
 */
package app.compare2;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragSourceBase;

class FieldDragListener extends DragSourceBase {

    final ComparePresenter owner;
    FieldDragListener(ComparePresenter owner, String fieldName, Supplier dataSupplier) {
        super(fieldName, dataSupplier);
        this.owner = owner;
    }


    @Override
    public void dragStart(DragSourceEvent event) {
        super.dragStart(event);
        dragSetData(event);
    }
}
