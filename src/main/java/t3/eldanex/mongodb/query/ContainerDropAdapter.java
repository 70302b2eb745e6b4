package t3.eldanex.mongodb.query;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Drop target of a group's node container: while a query node is dragged over it, the node under
 * the cursor becomes the group's pending and hover node (the drop line is drawn above it); on the
 * drop the dragged node is handed to the consumer, which moves it above that node.
 */
class ContainerDropAdapter extends DropTargetAdapter {
  final QueryGroup group;
  final Consumer<QueryNode> onDrop;

  ContainerDropAdapter(QueryGroup group, Consumer<QueryNode> onDrop) {
    this.group = group;
    this.onDrop = onDrop;
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    if (group.getCallbacks().getDragged() == null) {
      event.detail = DND.DROP_NONE;
      return;
    }
    event.detail = DND.DROP_MOVE;
    Point point = group.childContainer.toControl(event.x, event.y);
    for (QueryNode node : group.children) {
      // a node takes the drop when the cursor is above its bottom edge
      if (point.y < node.getBounds().y + node.getBounds().height) {
        if (node != group.getHoverNode()) {
          group.setPendingNode(node);
          group.setHoverNode(node);
          group.redrawAll();
        }
        return;
      }
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event) {
    group.setHoverNode(null);
    group.redrawAll();
  }

  @Override
  public void drop(DropTargetEvent event) {
    onDrop.accept(group.getCallbacks().getDragged());
  }
}
