/*
 * Write task that applies a JSON edit to one document, then reads the updated document back and
 * turns it into a tree for the caller. execute stores the progress returned by the update and
 * stops when it is below 1. Otherwise it looks the document up by the _id value taken from
 * idField, applies the projection, and places the resulting RootNode in resultHolder[0].
 */
package app.utils.docsview;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.core.history.HistoryOptions;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;

class RefreshUpdateTask extends ControllerWriteTask {
	final MongoDocumentController controller;
	final OpenConnection connection;
	final String databaseName;
	final String collectionName;
	final RootNode idField;
	final RootNode updateField;
	final BiConsumer callback;
	final HistoryOptions options;
	final Document projection;
	/**
	 * One-element array used as an out parameter. It is left untouched when the update reports no
	 * progress or the read-back fails.
	 */
	final RootNode[] resultHolder;
	
	RefreshUpdateTask(MongoDocumentController controller, OpenConnection connection, String databaseName,
					  String collectionName, RootNode idField, RootNode updateField, BiConsumer callback,
					  HistoryOptions options, Document projection, RootNode[] resultHolder) {

		super(controller);
		this.controller = controller;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.idField = idField;
		this.updateField = updateField;
		this.callback = callback;
		this.options = options;
		this.projection = projection;
		this.resultHolder = resultHolder;
	}
	
	@Override
	public void execute() {
		// process update
		progress = controller.updateFromJson(connection, databaseName, collectionName, idField, updateField,
			callback, options);

		// don't read anything if update fails
		if (progress < 1) {
			return;
		}
		MongoCollection coll = controller.getCollection(connection, databaseName, collectionName);
		DocumentFormatter f = new DocumentFormatter();
		// Visiting idField with a DocumentFormatter yields the value that is matched against _id.
		Object idValue = idField.acceptKeyed(f);
		Document newValue = (Document) coll
			.find(new Document("_id", idValue))
			.projection(projection)
			.first();
		// A document missing after an update that reported progress is logged and thrown as
		// IllegalStateException, so resultHolder stays unset.
		if (newValue == null) {
			Logger.error("Failed to refresh document after JSON update");
			throw new IllegalStateException("Failed to refresh document");
		}
		// now convert document into tree
		RootNode rootNode = CommandBuilder.toRootNode(newValue);
		// The new tree takes idField's name and label, and its root key is the name of idField's
		// keyed child.
		rootNode.setName(idField.getName());
		rootNode.setLabel(idField.getLabel());
		// Copying the name, label and root key keeps the refreshed tree addressable the same way
		// as the node it replaces.
		rootNode.setRootKey(idField.getKeyedChild().getName());
		
		// return node to be set
		resultHolder[0] = rootNode;
	}
}
