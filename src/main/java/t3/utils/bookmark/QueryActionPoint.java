package t3.utils.bookmark;

/**
 * Describes what method and location the user has interacted with the 
 * software in order to send a signal to the executing method.
 */
public enum QueryActionPoint {
	/**
	 * Uses the same location and method label scheme as QueryOpenMethod. The three save-button
	 * constants leave the method empty.
	 */
	NEW_QUERY_BUTTON("Query manager", "Toolbar new query button"),
	DUPLICATE_QUERY_BUTTON("Query manager", "Toolbar duplicate button"),
	NEW_QUERY_CONTEXT_MENU("Query manager", "Context menu"),
	
	QUERY_SAVE_BUTTON("Save query button", ""),
	QUERY_SAVE_AS_BUTTON("Save query as button", ""),
	QUERY_SAVE_UNSAVED_CHANGES("Save unsaved changes dialog", ""),
	
	QUERY_HISTORY_SAVE_BUTTON("Query history", "Save as query button"),
	QUERY_HISTORY_SAVE_MENU("Query history", "Context menu"),
	
	QUERIES_CONTEXT_MENU("Saved queries/Query manager", "Context menu"),
	
	QUERIES_QUICK_EDIT_BUTTON("Query manager", "Quick edit button"),
	QUERIES_EDIT_BUTTON("Saved queries", "Toolbar button"),
	
	/** Opening a Query using keyboard shortcuts.*/
	KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut"),
	
	/** 
	 * Used for a share request that is instigated by an accept of the Quick Share dialog.
	 */
	QUICKSHARE_ACCEPT("My Resources tree", "Quick Share dialog"); 
	
	/**
	 * KEYBOARD_SHORTCUT carries the same two strings as QueryOpenMethod.KEYBOARD_SHORTCUT, so the
	 * labels alone do not tell the two enums apart.
	 */
	private final String location;
	private final String method;
	
	QueryActionPoint(String location, String method){
		this.location = location;
		this.method = method;
	}
	public String getLocation() {
		return this.location;
	}
	public String getMethod() {
		return this.method;
	}
}
