package t3.utils.tasks.data.access;

import java.util.List;

/**
 * A destination that exported items are written to: it is opened, receives the items and is
 * closed again (see app.eldanex.gui.ExportJob).
 */
public interface CollectionRef {

	/** Prepares the destination for writing. */
	void open();

	/** Writes the items to the opened destination. */
	void exportItems(List items);

	/** Releases what {@link #open()} acquired; called even when writing failed. */
	void close();
}
