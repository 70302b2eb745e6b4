package t3.utils.text;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Escapers for text put into markup: field and document names shown in XML-based (styled) labels,
 * and names entered by the user.
 */
public final class StringEscapers {

	/**
	 * Escapes a text for use in XML: &amp;, &lt;, &gt;, quotes.
	 */
	public static final class XmlEscaper {

		private XmlEscaper() {
		}

		public static String escape(String text) {
			return text == null ? null : StringEscapeUtils.escapeXml10(text);
		}
	}

	/**
	 * Escapes a name entered by the user: control characters are dropped.
	 */
	public static final class NameEscaper {

		private NameEscaper() {
		}

		public String escape(String name) {
			return name == null ? null : name.replaceAll("\\p{Cntrl}", "");
		}
	}

	public static final XmlEscaper XML_ESCAPER = new XmlEscaper();
	public static final NameEscaper NAME_ESCAPER = new NameEscaper();

	private StringEscapers() {
	}
}
