package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import org.apache.commons.io.FileUtils;
import org.bson.Document;

import app.utils.connman.Connection3;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;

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
}
