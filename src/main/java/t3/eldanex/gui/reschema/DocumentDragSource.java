/*
 * Starts drags of the editor's selected nodes, keeping them on the editor's pendingItems for the
 * length of the drag, while the transfer itself carries only text.
 */
package t3.eldanex.gui.reschema;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.eldanex.gui.reschema.model.DataNode;

class DocumentDragSource extends DragSourceAdapter {
    final ReschemaEditor host;

    DocumentDragSource(ReschemaEditor host) {
        this.host = host;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        List<DataNode> selected = host.getSelectedNodes();

        // A drag with nothing selected, or that includes any node named _id, is cancelled.
        if (selected.isEmpty() || selected.stream().anyMatch(e -> e.getName().equals("_id"))) {
            event.doit = false;
            return;
        }

        host.pendingItems = selected;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
        } else {
            // Placeholder payload; the dragged items are kept on the editor
            event.data = "_";
        }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared whether the drop succeeded or not.
        host.pendingItems = null;
    }
}
