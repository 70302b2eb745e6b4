package app.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags an object inside the program: the object is stored in {@link DragDataRegistry} under the
 * drag's key, and the key travels as text to the {@link PendingDropTarget} that takes it out.
 */
public class DragSourceBase extends DragSourceAdapter {

	private final String key;
	private final Supplier dataSupplier;

	/**
	 * @param key the key the dragged object is stored under
	 * @param dataSupplier supplies the object when the drag needs its data
	 */
	public DragSourceBase(String key, Supplier dataSupplier) {
		this.key = key;
		this.dataSupplier = dataSupplier;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		DragDataRegistry.pendingData.put(key, dataSupplier.get());
		if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = key;
		}
	}

	/**
	 * A drag that ended without a drop target taking the object leaves nothing behind.
	 */
	@Override
	public void dragFinished(DragSourceEvent event) {
		DragDataRegistry.pendingData.remove(key);
	}
}
