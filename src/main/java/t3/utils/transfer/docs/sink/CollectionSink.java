package t3.utils.transfer.docs.sink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.OpenConnection;
import app.utils.document.ArrayField;
import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.InsertionMode;

/**
 * Writes documents into a MongoDB collection; a document whose _id is already there is handled as
 * the insertion mode says.
 */
public class CollectionSink implements DocumentBase {

	private final OpenConnection connection;
	private final String database;
	private final String collection;
	private final InsertionMode mode;
	private static final int BATCH_SIZE = 1000;
	private final List<Document> pending = new ArrayList<>();
	private MongoCollection<Document> target;

	public CollectionSink(OpenConnection connection, String database, String collection, InsertionMode mode) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
		this.mode = mode;
	}

	@Override
	public void open() {
		target = connection.getDatabase(database).getCollection(collection);
		if (mode == InsertionMode.DROP_EXISTING_COLLECTION) {
			target.drop();
		}
	}

	/**
	 * Takes one document; the pending ones are inserted once BATCH_SIZE have gathered and at the
	 * end. An empty document (nothing was made for this collection) is skipped.
	 */
	@Override
	public void write(RootNode node, ProgressListener listener) {
		Document document = (Document) toValue(node);
		if (document.isEmpty()) {
			return;
		}
		if (mode == InsertionMode.ALWAYS_INSERT_WITH_NEW_ID) {
			document.remove("_id");
		}
		if (mode == InsertionMode.OVERWRITE_EXISTING && document.containsKey("_id")) {
			target.replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
			listener.onInserts(1);
			return;
		}
		pending.add(document);
		if (pending.size() >= BATCH_SIZE) {
			flush(listener);
		}
	}

	/** Inserts the documents still pending. */
	@Override
	public void finish(ProgressListener listener) {
		flush(listener);
	}

	/**
	 * @throws MongoWriteException in ABORT mode, for a document whose _id is already there
	 */
	private void flush(ProgressListener listener) {
		for (Document document : pending) {
			try {
				target.insertOne(document);
				listener.onInserts(1);
			} catch (MongoWriteException e) {
				if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY || mode == InsertionMode.ABORT) {
					throw e;
				}
				if (mode == InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH) {
					document.remove("_id");
					target.insertOne(document);
					listener.onInserts(1);
				} else {
					listener.onFailures(1);
				}
			}
		}
		pending.clear();
	}

	@Override
	public void close() {
		pending.clear();
		target = null;
	}

	/**
	 * The value of a document tree node as the driver takes it: a Document for an object, a list
	 * for an array, the plain value for a field.
	 */
	public static Object toValue(DocNode node) {
		if (node instanceof ArrayField) {
			List<Object> list = new ArrayList<>();
			for (Object element : ((ArrayField) node).getElements()) {
				list.add(toValue((DocNode) element));
			}
			return list;
		}
		if (node instanceof CollectionNode) {
			Document document = new Document();
			for (Object child : node.getChildren()) {
				DocNode field = (DocNode) child;
				document.put(field.getName(), toValue(field));
			}
			return document;
		}
		Object value = node.getValue();
		return value instanceof Map ? new Document((Map<String, Object>) value) : value;
	}
}
