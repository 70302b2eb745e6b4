package app.report;

/**
 * A template of a whole paragraph whose text goes into its TEXT placeholder, as runs.
 */
abstract class BlockTemplate extends Template {
	protected BlockTemplate(WordStyle s, String src) {
		super(s, src);
	}

	/**
	 * Sets the defaults of a block: an empty text.
	 */
	protected BlockTemplate resetBlockDefaults() {
		super.resetDefaults();
		setText("");
		return this;
	}

	/**
	 * Line breaks and tabs of the text become breaks and tabs of the paragraph.
	 */
	public BlockTemplate setText(String text) {
		setPlaceholder("text", toRuns(text));
		return this;
	}

	@Override
	protected Template resetDefaults() {
		return resetBlockDefaults();
	}
}
