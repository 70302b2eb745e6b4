package app.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects being dragged inside the program. A drag source stores the object under a key and
 * transfers the key as text; the drop target ({@link PendingDropTarget}) takes the object out by
 * that key.
 */
public final class DragDataRegistry {

	/** The dragged objects by the key their drag transfers. */
	public static final Map<String, Object> pendingData = new ConcurrentHashMap<>();

	private DragDataRegistry() {
	}
}
