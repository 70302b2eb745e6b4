package app.utils;

import com.mongodb.AggregationOptions;
import com.mongodb.DBRef;
import com.mongodb.client.MongoClient;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDbPointer;
import org.bson.BsonDocument;
import org.bson.BsonNull;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClientSettings;

/**
 * Helpers for BSON documents: paths, JSON text, collations, hints and index names.
 */
public class DocumentUtils {

	private static final CodecRegistry CODECS = MongoClientSettings.getDefaultCodecRegistry();
	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
	private static final JsonWriterSettings SHELL_INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
			.indent(true).build();

	private DocumentUtils() {
	}

	// ----- values by path -----

	/**
	 * The value at the dotted path (array elements by index, e.g. "items.0.name").
	 *
	 * @param nullAsValue whether a field holding null is found (as BsonNull) rather than missing
	 */
	public static Optional<Object> findValue(Document doc, String path, boolean nullAsValue) {
		Object current = doc;
		for (String part : path.split("\\.")) {
			if (current instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) current;
				if (!map.containsKey(part)) {
					return Optional.empty();
				}
				current = map.get(part);
			} else if (current instanceof List && part.matches("\\d+")) {
				List<?> list = (List<?>) current;
				int index = Integer.parseInt(part);
				if (index >= list.size()) {
					return Optional.empty();
				}
				current = list.get(index);
			} else {
				return Optional.empty();
			}
		}
		if (current == null) {
			return nullAsValue ? Optional.of(BsonNull.VALUE) : Optional.empty();
		}
		return Optional.of(current);
	}

	/**
	 * The value at the path of field names, if it is of the given type; else the default.
	 */
	public static Object getByPath(Document doc, List<String> path, Class<?> type, Object defaultValue) {
		Object current = doc;
		for (String part : path) {
			if (!(current instanceof Map)) {
				return defaultValue;
			}
			current = ((Map<?, ?>) current).get(part);
		}
		return type.isInstance(current) ? current : defaultValue;
	}

	/**
	 * Removes the field at the dotted path, if there is one.
	 */
	public static void removeKey(Document doc, String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			doc.remove(path);
			return;
		}
		findValue(doc, path.substring(0, dot), false).ifPresent(parent -> {
			if (parent instanceof Map) {
				((Map<?, ?>) parent).remove(path.substring(dot + 1));
			}
		});
	}

	/** The top-level field names, in order. */
	public static Set<String> getKeys(Document doc) {
		return new LinkedHashSet<>(doc.keySet());
	}

	public static Document nullToEmpty(Document doc) {
		return doc == null ? new Document() : doc;
	}

	/**
	 * A copy in which nested maps are documents too, so that the query can be written as BSON.
	 */
	public static Document normalize(Document doc) {
		Document result = new Document();
		for (Map.Entry<String, Object> e : doc.entrySet()) {
			result.put(e.getKey(), normalizeValue(e.getValue()));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object normalizeValue(Object value) {
		if (value instanceof Map) {
			return normalize(new Document((Map<String, Object>) value));
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<Object>) value) {
				list.add(normalizeValue(o));
			}
			return list;
		}
		return value;
	}

	/** A copy of the document. */
	public static Document toDocument(Document doc) {
		return doc == null ? null : normalize(doc);
	}

	// ----- JSON -----

	/** The document as mongo shell JSON on one line. */
	public static String toJson(Document doc) {
		return doc.toJson(SHELL, CODECS.get(Document.class));
	}

	public static String format(Document doc) {
		return toJson(doc);
	}

	/** The document as indented mongo shell JSON; "" for none. */
	public static String toJsonText(Document doc) {
		return doc == null || doc.isEmpty() ? "" : doc.toJson(SHELL_INDENTED, CODECS.get(Document.class));
	}

	/** The query document as the filter text of a collection tab. */
	public static String toFilter(Document doc) {
		return toJsonText(doc);
	}

	public static BsonDocument toBsonDocument(Document doc) {
		return doc == null ? null : doc.toBsonDocument(BsonDocument.class, CODECS);
	}

	public static BsonDocument toBson(Document doc) {
		return toBsonDocument(doc);
	}

	/** The message of a failed command reply. */
	public static String getErrorMessage(Document reply) {
		String message = reply.getString("errmsg");
		if (message == null) {
			message = reply.getString("err");
		}
		return message != null ? message : "The command failed: " + toJson(reply);
	}

	/** A DBRef for the old DBPointer type (namespace "db.collection"). */
	public static DBRef toDbRef(BsonDbPointer pointer) {
		String namespace = pointer.getNamespace();
		int dot = namespace.indexOf('.');
		if (dot < 0) {
			return new DBRef(namespace, pointer.getId());
		}
		return new DBRef(namespace.substring(0, dot), namespace.substring(dot + 1), pointer.getId());
	}

	// ----- collations -----

	/** The collation described by the document's fields (locale, strength, ...). */
	public static Collation toCollation(Document doc) {
		if (doc == null) {
			return null;
		}
		Collation.Builder b = Collation.builder();
		if (doc.containsKey("locale")) {
			b.locale(doc.getString("locale"));
		}
		if (doc.containsKey("caseLevel")) {
			b.caseLevel(doc.getBoolean("caseLevel"));
		}
		if (doc.containsKey("caseFirst")) {
			b.collationCaseFirst(CollationCaseFirst.fromString(doc.getString("caseFirst")));
		}
		if (doc.containsKey("strength")) {
			b.collationStrength(CollationStrength.fromInt(((Number) doc.get("strength")).intValue()));
		}
		if (doc.containsKey("numericOrdering")) {
			b.numericOrdering(doc.getBoolean("numericOrdering"));
		}
		if (doc.containsKey("alternate")) {
			b.collationAlternate(CollationAlternate.fromString(doc.getString("alternate")));
		}
		if (doc.containsKey("maxVariable")) {
			b.collationMaxVariable(CollationMaxVariable.fromString(doc.getString("maxVariable")));
		}
		if (doc.containsKey("normalization")) {
			b.normalization(doc.getBoolean("normalization"));
		}
		if (doc.containsKey("backwards")) {
			b.backwards(doc.getBoolean("backwards"));
		}
		return b.build();
	}

	public static Document toDocument(Collation collation) {
		return collation == null ? null : Document.parse(collation.asDocument().toJson());
	}

	/** The collation as JSON text; null for none. */
	public static String collationToText(Collation collation) {
		return collation == null ? null : collation.asDocument().toJson();
	}

	/** The collation of a JSON text; null for none. */
	public static Collation parseCollation(String text) {
		return text == null || text.isBlank() ? null : toCollation(Document.parse(text));
	}

	/** The collation the collection was created with, or null. */
	public static Collation getCollation(MongoClient client, String databaseName, String collectionName) {
		Document info = client.getDatabase(databaseName).listCollections()
				.filter(new Document("name", collectionName)).first();
		if (info == null) {
			return null;
		}
		Document options = info.get("options", Document.class);
		return options == null ? null : toCollation(options.get("collation", Document.class));
	}

	/**
	 * The options of a shell aggregate (allowDiskUse, cursor.batchSize, maxTimeMS,
	 * bypassDocumentValidation, collation); null options give the defaults.
	 *
	 * @throws CollationParseException when the collation document is not a valid collation
	 */
	public static AggregationOptions toAggregationOptions(Document options) throws CollationParseException {
		AggregationOptions.Builder builder = AggregationOptions.builder();
		if (options == null) {
			return builder.build();
		}
		if (options.get("allowDiskUse") instanceof Boolean) {
			builder.allowDiskUse(options.getBoolean("allowDiskUse"));
		}
		if (options.get("cursor") instanceof Document && options.get("cursor", Document.class).get("batchSize") instanceof Number) {
			builder.batchSize(((Number) options.get("cursor", Document.class).get("batchSize")).intValue());
		}
		if (options.get("maxTimeMS") instanceof Number) {
			builder.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
		}
		if (options.get("bypassDocumentValidation") instanceof Boolean) {
			builder.bypassDocumentValidation(options.getBoolean("bypassDocumentValidation"));
		}
		if (options.get("collation") instanceof Document) {
			try {
				builder.collation(toCollation(options.get("collation", Document.class)));
			} catch (RuntimeException e) {
				throw new CollationParseException(e.getMessage());
			}
		}
		return builder.build();
	}

	// ----- hints and index names -----

	/** An index hint: an index name or a key document. */
	public static BsonValue toHint(Object hint) {
		if (hint instanceof String) {
			return new BsonString((String) hint);
		}
		if (hint instanceof Document) {
			return toBsonDocument((Document) hint);
		}
		if (hint instanceof Map) {
			@SuppressWarnings("unchecked")
			Document doc = new Document((Map<String, Object>) hint);
			return toBsonDocument(doc);
		}
		return null;
	}

	/** The hint of aggregation options, if they have one. */
	public static Optional<BsonValue> extractHint(Document options) {
		return options == null ? Optional.empty() : Optional.ofNullable(toHint(options.get("hint")));
	}

	/** The name the server gives an index with the given keys, e.g. "name_1_age_-1". */
	public static String defaultIndexName(Document keys) {
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, Object> e : keys.entrySet()) {
			parts.add(e.getKey() + "_" + e.getValue());
		}
		return String.join("_", parts);
	}
}
