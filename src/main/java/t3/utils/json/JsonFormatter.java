package t3.utils.json;

import java.util.Set;
import java.util.StringJoiner;

import org.bson.Document;

import t3.utils.format.DocumentFormatter;

/**
 * JSON text of query parts for one-line query fields.
 */
public final class JsonFormatter {

	private JsonFormatter() {
	}

	/**
	 * @return the document, or an empty one for a query part that is not set
	 */
	public static Document normalize(Document document) {
		return document == null ? new Document() : document;
	}

	/**
	 * @return the value as compact JSON text, e.g. {"name": 1}
	 */
	public static String format(Object value) {
		return new DocumentFormatter().compact().format(value);
	}

	/**
	 * @return the query text followed by the query's flags separated by ", ", e.g. {"a": 1}, tailable;
	 *         the text alone when the query has no flags
	 */
	public static String format(String json, Set flags) {
		if (flags == null || flags.isEmpty()) {
			return json;
		}
		StringJoiner text = new StringJoiner(", ");
		text.add(json);
		for (Object flag : flags) {
			text.add(String.valueOf(flag));
		}
		return text.toString();
	}
}
