/*
 * Choices for storing objects: embedded, or linked from the child or the parent.
 */
package app.utils.sqlexport.mongomappings;

public enum ObjectStorageMode {
	EMBED_OBJECTS,
	LINK_OBJECTS_ON_CHILD,
	LINK_OBJECTS_ON_PARENT
}
