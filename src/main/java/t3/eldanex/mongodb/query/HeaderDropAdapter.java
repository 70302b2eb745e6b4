package t3.eldanex.mongodb.query;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop target of a group's header row: a query node dragged onto it is handed to the consumer
 * (which moves it to the top of the group).
 */
class HeaderDropAdapter extends DropTargetAdapter {
  final QueryGroup group;
  final Consumer<QueryNode> onDrop;

  HeaderDropAdapter(QueryGroup group, Consumer<QueryNode> onDrop) {
    this.group = group;
    this.onDrop = onDrop;
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    event.detail = group.getCallbacks().getDragged() != null ? DND.DROP_MOVE : DND.DROP_NONE;
  }

  @Override
  public void drop(DropTargetEvent event) {
    onDrop.accept(group.getCallbacks().getDragged());
  }
}
