package app.utils;

/**
 * Reads and writes the name and parent of the entries of a stored list of tree nodes (folders and
 * the items in them), whatever form the entries take. {@link NodeListMigrator} works through it.
 */
public abstract class NodeAccessor {

	/** The parent id that entries at the top level report. */
	protected String rootId = "";

	protected abstract String nameOf(Object entry);

	protected abstract void setNameOf(Object entry, String name);

	protected abstract String parentIdOf(Object entry);
}
