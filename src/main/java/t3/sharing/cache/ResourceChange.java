package t3.sharing.cache;

/**
 * What happened to a cached shared resource or folder.
 */
public enum ResourceChange {
	CHANGED,
	DELETED
}
