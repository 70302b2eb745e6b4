/*
 * Starts drags from the selected DataItems. The items are parked in host.items for the drop side,
 * the transferred text is only a dummy, and host.items is cleared when the drag ends.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.utils.model.DataItem;

class ItemDragSource extends DragSourceAdapter {

  final MainTab host;

  ItemDragSource(MainTab host) {
    this.host = host;

  }

  @Override
  public void dragStart(DragSourceEvent event) {
    List<DataItem> roles = host.state.getSelectedItems();
    if (roles.isEmpty()) {
      // With nothing selected the drag is cancelled and host.items is left untouched.
      event.doit = false;
    } else {
      host.items = roles;
    }
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    TextTransfer textTransfer = TextTransfer.getInstance();
    if (!textTransfer.isSupportedType(event.dataType)) {
      event.doit = false;
      return;
    }

    // Placeholder payload; the dragged items are held by the host
    event.data = "_";
  }

  @Override
  public void dragFinished(DragSourceEvent event
  ) {
    // Runs whether or not the drop succeeded, so host.items only holds items while a drag is in
    // progress.
    host.items = null;
  }

}
