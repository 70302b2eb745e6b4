/*
 * Handles drops of text data by treating the dropped string as a key into
 * DragDataRegistry.pendingData. The matching object is removed from that registry and passed to
 * the consumer. Keys with no entry and non-string data are ignored.
 */
package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

public class PendingDropTarget extends DropTargetAdapter {

	protected Consumer consumer;
	
	public PendingDropTarget(Consumer consumer) {
		this.consumer = consumer;
		
	}
	
	@Override
	public void drop(DropTargetEvent event) {
		
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			
			acceptPendingData(event.data);
		}
	}

	public void acceptPendingData(Object data) {
		
		if (data instanceof String) {
			
			String key = (String) data;
			
			try {
				// Removing the entry makes each key usable once: a second drop with the same key
				// finds nothing and calls nothing.
				Object object = DragDataRegistry.pendingData.remove(key);
				
				if (object != null) {
					consumer.accept(object);
				}
			} catch (ClassCastException e) {
				// Ignore
			}
		}
	}
}
