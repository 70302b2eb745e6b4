package app.report;

/**
 * A line of the table of contents: the heading's level (0 for Heading1), the anchor it links to
 * and its text.
 */
class TocEntry {
	final int level;
	final String anchorId;
	final String text;

	TocEntry(int level, String anchorId, String text) {
		this.level = level;
		this.anchorId = anchorId;
		this.text = text;
	}
}
