/*
 * Template for a sort result, with a LIMIT value escaped onto one line and a SORT_BY value
 * rendered as Word runs in the RunFormat set by setFormat.
 */
package app.report;

/**
 * Contains the template used to display sort analysis result.
 *
 */
class SortTemplate extends SimpleTemplate {
	public SortTemplate(WordStyle s, String src) {
		super(s, src);
	}

	public SortTemplate setLimit(String limit) {
		setPlaceholder("limit", escapeValue(limit));
		return this;
	}

	public SortTemplate setSortBy(String sortBy) {
		setPlaceholder("sort_by", toFormattedRuns(sortBy, format));
		return this;
	}

	protected SortTemplate applyLimitDefaults() {
		super.resetDefaults();
		setSortBy("{}");
		setLimit("0");
		return this;
	}

	/**
	 * format is still null while the base constructor applies defaults, so the default {} uses
	 * plain runs. setFormat only affects later setSortBy calls.
	 */
	private RunFormat format;
	public void setFormat(RunFormat fmt) {
		this.format = fmt;
	}

	@Override
	protected Template resetDefaults() {
		return applyLimitDefaults();
	}
}
