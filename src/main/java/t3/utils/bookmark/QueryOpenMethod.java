package t3.utils.bookmark;

/**
 * Each constant pairs a location label with a method label. Several constants share a location and
 * differ only in method.
 */
public enum QueryOpenMethod {
	/** Loading a previously saved query */
	LOAD_QUERY_BUTTON("Load query button", ""),
	
	/** Opening a query from the Query History by using the Load button */
	QUERY_HISTORY_LOAD_BUTTON("Query history and query browser", "Load button"),
	
	/** Opening a query from the Query History by double clicking */
	QUERY_HISTORY_DOUBLE_CLICK("Query history and query browser", "Double click"),
	
	/** Opening a query from the My queries sidebar using the context menu */
	MY_QUERIES_CONTEXT_MENU("My queries sidebar", "Context menu"),
	
	/** Opening a query from the My queries sidebar by double clicking a query */
	MY_QUERIES_DOUBLE_CLICK("My queries sidebar", "Double click"),
	
	/** Opening a query from the Query Manager by using the context menu */
	QUERY_MANAGER_CONTEXT_MENU("Query manager", "Context menu"),
	
	/** Opening a query from the Query Manager by double clicking */
	QUERY_MANAGER_DOUBLE_CLICK("Query manager", "Double click"),
	
	/** Opening a query from the Query Manager by using the toolbar button */
	QUERY_MANAGER_TOOLBAR("Query manager", "Toolbar button"),
	
	/** Opening a query by using a keyboard shortcut */
	KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut");
	
	
	private final String location;
	private final String method;
	/**
	 * LOAD_QUERY_BUTTON passes an empty method, so getMethod can return "" for it. No constant
	 * here passes null.
	 */
	QueryOpenMethod(String location, String method){
		this.location = location;
		this.method = method;
	}
	public String getLocation() {
		return location;
	}
	public String getMethod() {
		return method;
	}
}
