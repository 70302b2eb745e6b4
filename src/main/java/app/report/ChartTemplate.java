/*
 * Chart template whose source has every a:blip embed id rewritten to an IMAGE_ID placeholder
 * before the base class checks it. Its defaults clear TITLE and IMAGE_ID, so the source must
 * define exactly those placeholders.
 */
package app.report;

import java.util.regex.Pattern;

/**
 * Contains the template used to display a chart.
 *
 */
class ChartTemplate extends Template {
	public ChartTemplate(WordStyle s, String src) {
		super(s, replaceImageIds(src));
		// This check uses the unmodified source: at least one embed id must be purely
		// alphanumeric, while the rewrite above accepts any id without quotes.
		if (!Pattern.compile("<a:blip r:embed=\"[a-zA-Z0-9]+\">").matcher(src).find()) {
			throw new IllegalArgumentException("Could not find embedded image section in chart template source.");
		}
	}

	private static String replaceImageIds(String src) {
		return src.replaceAll("<a:blip r:embed=\"[^\"]+\">", "<a:blip r:embed=\"{{{IMAGE_ID}}}\">");
	}

	protected ChartTemplate applyChartDefaults() {
		super.resetDefaults();
		setTitle("");
		setImageId("");
		return this;
	}

	public ChartTemplate setTitle(String title) {
		setPlaceholder("title", escapeValue(title));
		return this;
	}

	public ChartTemplate setImageId(String id) {
		setPlaceholder("image_id", escapeXml(id));
		return this;
	}

	@Override
	protected Template resetDefaults() {
		return applyChartDefaults();
	}

}
