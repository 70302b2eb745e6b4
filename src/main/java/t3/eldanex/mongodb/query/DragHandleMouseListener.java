package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse listener of a group's drag handle: while the button is down the group is outlined in its
 * parent group, to show what a drag would move.
 */
class DragHandleMouseListener extends MouseAdapter {
  final QueryGroup group;

  DragHandleMouseListener(QueryGroup group) {
    this.group = group;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    if (group.parentGroup != null) {
      group.parentGroup.setHighlightedNode(group);
      group.parentGroup.redrawAll();
    }
  }

  @Override
  public void mouseUp(MouseEvent e) {
    if (group.parentGroup != null) {
      group.parentGroup.setHighlightedNode(null);
      group.parentGroup.redrawAll();
    }
  }
}
