package t3.utils.export.items;

/**
 * The kinds of connection-tree items a stored export source can be; stored under "type" in the
 * source's map.
 */
public enum ExportItemType {
	SERVER, DATABASE, COLLECTION, VIEW
}
