package t3.utils.stream;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;

/**
 * Converts between document trees ({@link DocNode}) and the driver's documents, e.g. to send an
 * edited document or a query to the server.
 */
public class CommandBuilder {

	private static final DocumentFormatter FORMATTER = new DocumentFormatter();

	private CommandBuilder() {
	}

	/** The value the node stands for: a Document, a List or a plain value. */
	public static Object convert(DocNode node) {
		return FORMATTER.visit(node);
	}

	/** The document a document node stands for. */
	public static Document toDocument(DocNode node) {
		return (Document) FORMATTER.visit(node);
	}

	public static Document toCommand(DocNode node) {
		return toDocument(node);
	}

	public static Document toBsonDocument(DocNode node) {
		return toDocument(node);
	}

	/** The elements an array node stands for. */
	@SuppressWarnings("unchecked")
	public static List<Object> toList(ArrayField array) {
		return (List<Object>) FORMATTER.visit(array);
	}

	/** The document as a tree. */
	public static RootNode fromDocument(Document document) {
		return JsonParser.toTree(document);
	}

	public static RootNode toRootNode(Document document) {
		return fromDocument(document);
	}

	/** The values as an array node. */
	public static ArrayField toArrayField(List<?> values) {
		RootNode root = JsonParser.toTree(new Document("a", values));
		return (ArrayField) root.findChild("a");
	}

	/** The document as indented mongo shell JSON. */
	public static String toDisplayString(DocNode node) {
		return FORMATTER.format(node);
	}

	/** The field type of a value; an embedded document is an OBJECT. */
	public static FieldType typeOf(Object value) {
		FieldType type = JsonParser.detectType(value);
		return type == FieldType.DOCUMENT ? FieldType.OBJECT : type;
	}
}
