package t3.utils.json;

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
}
