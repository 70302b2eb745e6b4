package app.query.tree;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drag source of the sharing tree: drags the keys of the selected resources the user may change,
 * as text marked with the handler's prefix so that only this tree takes the drop.
 */
class SharingTreeDragListener extends DragSourceAdapter {

	final TreeDragDropHandler handler;

	SharingTreeDragListener(TreeDragDropHandler handler) {
		this.handler = handler;
	}

	private List<String> selectedKeys() {
		return ((List<?>) handler.tree.getStructuredSelection().toList()).stream()
				.filter(TreeNode.class::isInstance)
				.map(TreeNode.class::cast)
				.filter(node -> !node.isReadOnly())
				.map(handler::getResourceKey)
				.filter(key -> key != null)
				.toList();
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = !selectedKeys().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = handler.prefix + TreeDragDropHandler.SEPARATOR
					+ String.join(TreeDragDropHandler.SEPARATOR, selectedKeys());
		}
	}
}
