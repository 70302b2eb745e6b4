package app.report;

/**
 * Contains a template without context specific placeholder.
 */
class SimpleTemplate extends Template {
	/**
	 * No defaults are added here, so on its own the source must contain no placeholders.
	 */
	public SimpleTemplate(WordStyle s, String src) {
		super(s, src);
	}
}
