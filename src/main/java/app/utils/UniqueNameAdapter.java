package app.utils;

/**
 * How {@link UniqueNames#makeUnique(java.util.List, UniqueNameAdapter)} reads and renames items of
 * one kind: their names, and the group within which names must be unique.
 */
public abstract class UniqueNameAdapter {

	/** The group key of the items that belong to no group. */
	protected static final String NULL_KEY = "";

	protected abstract String getName(Object item);

	protected abstract void setName(Object item, String name);

	protected abstract String getGroupKey(Object item);
}
