package app.report;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the template used to display a generated table of contents.
 *
 */
class TocTemplate extends Template {

	private final List<HeadingTemplate> headings = new ArrayList<>();

	/**
	 * Instance fields cannot be filled before super(), so the first call only yields the stripped
	 * source and its list is discarded. The second call fills the headings field.
	 */
	public TocTemplate(WordStyle s, String src) {
		super(s, extractHeadings(src, Lists.newArrayList()));
		extractHeadings(src, headings);
	}

	/**
	 * Returns a sub-set of the given source which contains no TOC-specific
	 * data, with a CONTENT placeholder where the first heading was. Extracts
	 * data related to headings from the source in the order they appear,
	 * and removing them from the given input string.
	 *
	 * @param src            The input source string.
	 * @param templateHeadings The mutable list to drop the heading templates into.
	 */
	private static String extractHeadings(String src, List<HeadingTemplate> templateHeadings) {
		int firstContentPos = src.length();
		// The source needs ANCHOR_ID:1 to ANCHOR_ID:9. Index 0 of headings holds level 1 and index
		// 8 holds level 9.
		for (int i = 1; i <= 9; i++) {
			String tag = "{{{ANCHOR_ID:" + i + "}}}";
			int anchorPos = src.indexOf(tag);
			if (anchorPos < 0) {
				throw new IllegalArgumentException("Table of content is missing " + tag + ".");
			}
			// Takes the whole paragraph around the anchor, from the last "<w:p " before it to the
			// end of the next "</w:p>" (6 characters long).
			int pEnd = src.indexOf("</w:p>", anchorPos) + 6;
			int pStart = src.lastIndexOf("<w:p ", anchorPos);
			// Keeps the earliest removed position. Later removals shift text back, but never
			// before it.
			firstContentPos = Math.min(firstContentPos, pStart);
			templateHeadings.add(new HeadingTemplate(WordStyle.Heading1, src.substring(pStart, pEnd)));
			src = src.substring(0, pStart) + src.substring(pEnd);
		}
		// Only the nine heading paragraphs may carry placeholders.
		if (src.contains("{{{")) {
			throw new IllegalArgumentException("Table of content template contains more placeholders than expected.");
		}
		return src.substring(0, firstContentPos) + "{{{CONTENT}}}" + src.substring(firstContentPos);
	}

	protected TocTemplate applyTocDefaults() {
		super.resetDefaults();
		setPlaceholder("content", "");
		return this;
	}

	/**
	 * Levels are clamped to 0..8, so 12 uses index 8 and -3 uses index 0. A heading template is
	 * reused, so anchor and text are set again for every entry before render.
	 */
	public TocTemplate setEntries(List<TocEntry> entries) {
		String content = entries.stream()
				.map(v -> headings.get(Math.max(0, Math.min(8, v.level))).setAnchorId(v.anchorId).setText(v.text).render())
				.reduce("", (a, b) -> a + b);
		setPlaceholder("content", content);
		return this;
	}

	@Override
	protected Template resetDefaults() {
		return applyTocDefaults();
	}

}
