package t3.utils.export.dialogs.wizard.common;

/**
 * Where the export wizard takes its documents from: a find query, an aggregation query, or the
 * items picked in the connection tree. Stored by name in the preferences.
 */
public enum ExportSource {
	FIND_QUERY,
	AGGREGATE_QUERY,
	CONNECTION_TREE_ITEM
}
