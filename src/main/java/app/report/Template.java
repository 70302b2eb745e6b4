/*
 * Base for placeholder templates over WordprocessingML text, with placeholders written {{{NAME}}}
 * or {{{NAME:suffix}}}. Subclasses give defaults in resetDefaults, and the constructor uses
 * initialize to check that those names and the names in the source match exactly. render then
 * substitutes the current values, which subclass setters prepare through escapeValue, escapeXml or
 * toFormattedRuns.
 */
package app.report;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

class Template {
	/**
	 * Keys are stored upper-cased, so 'title' and 'TITLE' name the same slot and match the
	 * upper-case names the source must use.
	 */
	private final Map<String, String> placeholders = new HashMap<>();
	private final String templateSource;
	private final WordStyle style;

	public Template(WordStyle s, String src) {
		this.style = s;
		this.templateSource = src;
		// This runs resetDefaults before any subclass field initializer or constructor body, so
		// overrides must not depend on subclass instance fields.
		initialize();
	}

	protected final void setPlaceholder(String name, String value) {
		placeholders.put(name.toUpperCase(), value);
	}

	protected final String getPlaceholder(String name, String def) {
		return placeholders.getOrDefault(name.toUpperCase(), def);
	}

	public final String render() {
		return replacePlaceholders(templateSource);
	}

	protected Template resetDefaults() {
		return this;
	}

	private final String replacePlaceholders(String src) {
		String out = src;
		for (Map.Entry<String, String> e : placeholders.entrySet()) {
			// Each name is matched with any :suffix, so {{{LIMIT:5}}} is replaced too.
			// quoteReplacement keeps $ and backslashes in values literal.
			out = Pattern
				.compile("\\{\\{\\{" + e.getKey() + "(:[^\\}]*)?\\}\\}\\}")
				.matcher(out)
				.replaceAll(Matcher.quoteReplacement(e.getValue()));
		}
		return out;
	}

	/**
	 * Sets the defaults and checks that the template source and this class
	 * use the same placeholders.
	 */
	@SuppressWarnings("unchecked")
	protected final void initialize() {
		resetDefaults();
		var found = new HashSet<String>();

		int i = -1;
		do {
			i = templateSource.indexOf("{{{", i + 1);
			if (i >= 0) {
				String ph = templateSource.substring(i + 3, templateSource.indexOf("}}}", i));
				if (ph.contains(":")) {
					ph = ph.substring(0, ph.indexOf(":"));
				}
				// Only upper-case letters and underscores are allowed once the suffix is cut, so
				// the name brings no regex metacharacters into replacePlaceholders.
				if (!ph.matches("[A-Z_]+")) {
					throw new IllegalArgumentException("Placeholder '" + ph + "' contains forbidden characters.");
				}
				found.add(ph);
			}
		} while (i >= 0);

		// The first default name missing from the source throws here. The next check throws for
		// the first source name that has no default.
		Sets.difference(placeholders.keySet(), found).forEach((diff) -> {
			throw new IllegalArgumentException(
				"Template source of type '" + getStyle() + "' does not define required placeholder " +
						"'" + diff + "' in class '" + getClass().getName() + "'.");
		});

		Sets.difference(found, placeholders.keySet()).forEach((diff) -> {
			throw new IllegalArgumentException(
				"Template implementation '" + getClass().getName() + "' does not provide " +
						" placeholder '" + diff + "' used in template source of type '" + getStyle() + "'.");
		});

		// Rendering the defaults must leave no {{{, so a default value may not bring in
		// placeholder syntax of its own.
		String url = replacePlaceholders(templateSource);
		if (url.contains("{{{")) {
			throw new IllegalArgumentException("Instantiated template still contains placeholders.");
		}
	}

	protected String toRuns(String line) {
		return toFormattedRuns(line, null);
	}

	/**
	 * With fmt null, a, tab, b, newline, c becomes
	 * a</w:t></w:r><w:r><w:tab/></w:r><w:r><w:t>b</w:t></w:r><w:br/><w:r><w:t>c. The first line
	 * gets no run start, so the source must already open a run around the placeholder.
	 */
	protected String toFormattedRuns(String format, RunFormat fmt) {
		String start = "<w:r><w:t>";
		if (fmt != null) {
			start = fmt.getRunStart();
		}
		String newLine = "</w:t></w:r><w:br/>" + start;
		String tab = "</w:t></w:r><w:r><w:tab/></w:r>" + start;

		// Let's have soft new-lines.
		format = format.replace("\r", "");
		return String.join(newLine, Arrays.stream(format.split("\n")).map((line) -> {

			// Replace direct space at the front with an other kind of whitespace.
			String head = "";
			// Each leading space becomes a preserved-space instrText between text elements, so two
			// spaces before x give two such elements and then x.
			while (line.length() > 0 && line.charAt(0) == ' ') {
				head += "</w:t><w:instrText xml:space=\"preserve\"> </w:instrText><w:t>";
				line = line.substring(1);
			}

			return head + String.join(tab,
				Arrays.stream(line.split("\t")).map(StringEscapeUtils::escapeXml10).collect(Collectors.toList()));
		}).collect(Collectors.toList()));
	}

	/**
	 * Keeps the value on one line: carriage returns are dropped, and tab and newline become the
	 * two-character sequences \t and \n before XML escaping.
	 */
	protected String escapeValue(String text) {
		text = text
				.replace("\r", "")
				.replace("\t", "\\t")
				.replace("\n", "\\n");
		text = StringEscapeUtils.escapeXml10(text);
		return text;
	}

	protected String escapeXml(String text) {
		text = StringEscapeUtils.escapeXml10(text);
		return text;
	}

	public final WordStyle getStyle() {
		return style;
	}
}
