package app.utils;

/**
 * The tools that open in a tab of their own on a database or collection; the title is the first
 * part of the tab's caption.
 */
public enum AppCommand {
	INDEX_MANAGER("Indexes"),
	COLLECTION_HISTORY("Collection History");

	private final String title;

	AppCommand(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
