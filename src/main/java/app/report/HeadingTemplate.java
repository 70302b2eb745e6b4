/*
 * Heading block template with an ANCHOR_ID placeholder. Both reset hooks lead to
 * applyAnchorDefaults, which applies the block defaults and then clears the anchor.
 */
package app.report;

/**
 * Contains the template used to display a header.
 *
 */
class HeadingTemplate extends BlockTemplate {
	public HeadingTemplate(WordStyle s, String src) {
		super(s, src);
	}

	protected HeadingTemplate applyAnchorDefaults() {
		super.resetBlockDefaults();
		setAnchorId("");
		return this;
	}

	public HeadingTemplate setAnchorId(String anchor) {
		setPlaceholder("anchor_id", escapeXml(anchor));
		return this;
	}

	@Override
	protected BlockTemplate resetBlockDefaults() {
		return applyAnchorDefaults();
	}

	@Override
	protected Template resetDefaults() {
		return applyAnchorDefaults();
	}
}
