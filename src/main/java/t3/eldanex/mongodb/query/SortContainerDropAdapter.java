package t3.eldanex.mongodb.query;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Drop target of the sort container: while a sort row is dragged, the row under the cursor is
 * the candidate to drop above; on the drop the dragged row is handed to the consumer.
 */
class SortContainerDropAdapter extends DropTargetAdapter {
  final SortContainer container;
  final Consumer<SortFieldRow> onDrop;

  SortContainerDropAdapter(SortContainer container, Consumer<SortFieldRow> onDrop) {
    this.container = container;
    this.onDrop = onDrop;
  }

  private SortFieldRow dragged() {
    return container.pendingOps.isEmpty() ? null : (SortFieldRow) container.pendingOps.get(container.pendingOps.size() - 1);
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    if (dragged() == null) {
      event.detail = DND.DROP_NONE;
      return;
    }
    event.detail = DND.DROP_MOVE;
    Point point = container.toControl(event.x, event.y);
    for (SortContainerRow row : (java.util.List<SortContainerRow>) container.getRows()) {
      if (point.y < row.getBounds().y + row.getBounds().height) {
        if (row != container.getDropRow()) {
          container.setCandidateRow(row);
          container.setDropRow(row);
          container.redraw();
        }
        return;
      }
    }
  }

  @Override
  public void drop(DropTargetEvent event) {
    onDrop.accept(dragged());
  }
}
