package t3.utils.bookmark;

public enum TabKind {
	HISTORY("%s history"),
	BOOKMARK("%s browser"),;
	
	private final String tabTitle;
	TabKind(String title){
		this.tabTitle = title;
	}
	
	/**
	 * Fills %s with the singular item name from TabType.getQueryType. INTELLI_SHELL therefore gets
	 * a different title from the other tabs.
	 */
	public String getTabTitle(TabType displayType) {
		/** String argument corresponds to what the tables for this tab shall be named */
		return String.format(this.tabTitle, TabType.getQueryType(displayType).getSingularName());
	}
}
