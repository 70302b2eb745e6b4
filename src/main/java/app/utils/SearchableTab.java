package app.utils;

/**
 * A tab of the main tab folder that is asked before it is closed (see ClosableTabContainer).
 */
public interface SearchableTab {

	/**
	 * Whether the tab may close. A tab with nothing unsaved closes without asking; a tab that holds
	 * unsaved work overrides this to ask the user.
	 */
	default boolean confirmClose() {
		return true;
	}

	/**
	 * Whether the find command searches in the tab.
	 */
	default boolean isSearchable() {
		return true;
	}
}
