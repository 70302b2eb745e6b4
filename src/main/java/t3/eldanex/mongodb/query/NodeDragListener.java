package t3.eldanex.mongodb.query;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag source of a query node: the node is held by the builder's callbacks while it is dragged,
 * so the group it is dropped on can move it.
 */
class NodeDragListener extends DragSourceAdapter {
  final QueryGroup group;
  final Supplier<QueryNode> node;

  NodeDragListener(QueryGroup group, Supplier<QueryNode> node) {
    this.group = group;
    this.node = node;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    group.getCallbacks().setDragged(node.get());
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    event.data = node.get().toQueryString();
    if (((String) event.data).isEmpty()) {
      event.data = " ";
    }
  }

  @Override
  public void dragFinished(DragSourceEvent event) {
    group.getCallbacks().setDragged(null);
    if (!group.isDisposed()) {
      group.redrawAll();
    }
  }
}
