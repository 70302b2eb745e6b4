package t3.utils.bookmark;

import app.utils.ItemNames;

/**
 * Used to determine what kind of information should be displayed in tab items.
 * SQl Like editors shall show the bookmarks as queries.
 * Collection view shall show the bookmarks as Queries.
 * Intelli shell shall show the bookmarks as scripts.
 */
public enum TabType {
	/**
	 * fromOrdinal depends on declaration order. Reordering or inserting constants changes which
	 * value an ordinal maps to.
	 */
	COLLECTION_TAB("Query history and query browser", "Collection"),
	INTELLI_SHELL("Script history and script browser", "IntelliShell"),
	SQL_TAB("Query history and query browser", "SQL"),
	AGGREGATION_EDITOR("Query history and query browser", "Aggregate"),
	BOOKMARK_MANAGER("Bookmark Manager", "Query Manager"),
	EXPORT_QUERY_TAB("Export query", "Export query"),
	EXPORT_AGGREGATION_TAB("Export aggregation", "Export aggregation"),
	MY_RESOURCES("My resources", "My queries"),
	SAVE_QUERY("Save Query", "Save Query");
	
	private final String managerTabTitle;
	private final String tabName;
	TabType(String tabTitle, String tabName) {
		managerTabTitle = tabTitle;
		this.tabName = tabName;
	}
	
	/**
	 * @return The title of this tab as it should be shown in the {@link HistoryBookmarkManagerWindow}
	 */
	public String getManagerTabTitle() {
		return this.managerTabTitle;
	}
	
	public String getTabName() {
		return this.tabName;
	}
	
	/**
	 * Returns null rather than throwing for an ordinal outside 0..8.
	 */
	public static TabType fromOrdinal(int ordinal) {
		TabType[] types = TabType.values();
		if ( ordinal >= 0 && ordinal < types.length )
			return types[ordinal];
		return null;
	}
	
	/**
	 * Accepts any object. Only INTELLI_SHELL yields script names; everything else, null included,
	 * yields query names.
	 */
	public static ItemNames getQueryType(Object tab) {
		if ( TabType.INTELLI_SHELL.equals(tab) )
			return  new ItemNames("script", "scripts");
		return  new ItemNames("query", "queries");
	}
}
