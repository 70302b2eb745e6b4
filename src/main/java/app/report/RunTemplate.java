/*
 * Template whose single CONTENT slot replaces the whole run that held {{{CONTENT}}} in the source.
 * It collects raw run XML appended through addRun and addRuns.
 */
package app.report;

import java.util.List;

/**
 * Contains the template used to display font styled value.
 *
 */
class RunTemplate extends Template {

	public RunTemplate(WordStyle s, String src) {
		super(s, insertContentPlaceholder(src));
	}

	/**
	 * Cuts from the last <w:r> before the first {{{CONTENT}}} to the end of the next </w:r>, which
	 * is 6 characters long. For example, <w:p><w:r><w:t>{{{CONTENT}}}</w:t></w:r></w:p> becomes
	 * <w:p>{{{CONTENT}}}</w:p>.
	 */
	private static String insertContentPlaceholder(String src) {
		if (!src.contains("{{{CONTENT}}}")) {
			throw new IllegalArgumentException("Template source does not contain a CONTENT placeholder.");
		}
		int start = src.indexOf("{{{CONTENT}}}");
		String ps = src.substring(0, src.lastIndexOf("<w:r>", start));
		String pe = src.substring(src.indexOf("</w:r>", start) + 6);
		return ps + "{{{CONTENT}}}" + pe;
	}

	protected RunTemplate applyRunDefaults() {
		super.resetDefaults();
		setPlaceholder("content", "");
		return this;
	}

	public RunTemplate addRun(String instance) {
		instance = instance.trim();
		// This is only a rough shape check. The run is appended unescaped after the current
		// content, so runs render in call order.
		if (!instance.startsWith("<w:r") || !instance.endsWith("</w:r>")) {
			throw new IllegalArgumentException("Given run does not seem to represent one in XML.");
		}
		String currentValue = getPlaceholder("content", "");
		String run = currentValue + instance;
		setPlaceholder("content", run);
		return this;
	}

	public RunTemplate addRuns(List<String> runs) {
		// Runs are added one by one, so a bad run throws after the earlier ones have already been
		// appended.
		runs.forEach(this::addRun);
		return this;
	}

	@Override
	protected Template resetDefaults() {
		return applyRunDefaults();
	}
}
