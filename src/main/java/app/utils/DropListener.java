package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

/**
 * Drop target listener of a control that takes what is dragged inside the program onto it (e.g.
 * the nodes dragged from the connection tree): the dropped text is the key that the drag source
 * ({@link DragSourceBase}) stored the object under in {@link DragDataRegistry}, and the object goes
 * to a consumer. Subclasses highlight the control while a drag is over it.
 */
public class DropListener extends DropTargetAdapter {

	/** The control the drop target belongs to. */
	protected final Control control;

	private final Consumer onDrop;

	public DropListener(Control control, Consumer onDrop) {
		this.control = control;
		this.onDrop = onDrop;
	}

	/**
	 * Text is taken as a copy; any other data is refused.
	 */
	@Override
	public void dragOver(DropTargetEvent event) {
		event.detail = TextTransfer.getInstance().isSupportedType(event.currentDataType) ? DND.DROP_COPY : DND.DROP_NONE;
	}

	@Override
	public void drop(DropTargetEvent event) {
		Object dragged = event.data instanceof String ? DragDataRegistry.pendingData.remove(event.data) : null;
		if (dragged != null && !control.isDisposed()) {
			onDrop.accept(dragged);
		}
	}
}
