package app.utils.docsview;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.core.history.HistoryOptions;
import t3.utils.format.DocumentFormatter;

/**
 * Reads and writes the documents that the result views show, on behalf of the views and their
 * background tasks.
 */
public class MongoDocumentController {

	public MongoCollection<Document> getCollection(Connection3 connection, String databaseName,
			String collectionName) {
		return connection.getDatabase(databaseName).getCollection(collectionName);
	}

	/**
	 * @return the message shown when the server's current operations can't be read
	 */
	String buildOperationsError(String message) {
		return "Couldn't read the current operations: " + message;
	}

	/**
	 * Shows the indexSize field of an index's properties as a readable size, such as "12 KB",
	 * instead of a count of bytes.
	 */
	RootNode convertIndexSize(RootNode node) {
		DocNode size = node.findChild("indexSize");
		if (size != null && size.getValue() instanceof Number) {
			size.setValue(FileUtils.byteCountToDisplaySize(((Number) size.getValue()).longValue()));
			size.setType(FieldType.STRING);
		}
		return node;
	}

	/**
	 * Writes the edited JSON of one document: a document of update operators ($set, $unset ...)
	 * updates it, any other document replaces it. The document is found by the _id of idField.
	 * A failed write is passed to the callback as (null, error).
	 *
	 * @return the number of documents changed, 0 when the write failed or changed nothing
	 */
	long updateFromJson(Connection3 connection, String databaseName, String collectionName, RootNode idField,
			RootNode updateField, BiConsumer callback, HistoryOptions options) {
		DocumentFormatter formatter = new DocumentFormatter();
		Document filter = new Document("_id", idField.acceptKeyed(formatter));
		Document update = (Document) updateField.accept(formatter);
		MongoCollection<Document> collection = getCollection(connection, databaseName, collectionName);
		try {
			boolean operators = !update.isEmpty() && update.keySet().iterator().next().startsWith("$");
			UpdateResult result = operators ? collection.updateOne(filter, update) : collection.replaceOne(filter, update);
			return result.getModifiedCount();
		} catch (MongoException e) {
			callback.accept(null, e);
			return 0;
		}
	}
}
