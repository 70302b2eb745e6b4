/*
 * Kinds of collection node, with NONE for a node of none of these.
 */
package app.eldanex.gui;

public enum CollectionNodeType
{
	COLLECTION,
	VIEW,
	BUCKET,
	COLLECTION_MODIFIABLE,
	NONE
}
