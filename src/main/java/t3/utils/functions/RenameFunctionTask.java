/*
 * Operation that renames a stored function by copying its value to a document with the target _id,
 * then deleting the original. A missing source throws IllegalArgumentException before anything is
 * written. An existing target is overwritten when ifExists is null or returns true; when it
 * returns false, the task value is set to false and the source is kept. On success the task value
 * is set to true.
 */
package t3.utils.functions;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.ValueTask;

class RenameFunctionTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final String functionName;
    final String targetName;
    final BooleanSupplier ifExists;
    final ValueTask task;
    final MongoFunctionStore store;
    
    RenameFunctionTask(MongoFunctionStore store, OpenConnection connection, String databaseName, String functionName, String targetName, BooleanSupplier ifExists, ValueTask task) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.targetName = targetName;
        this.ifExists = ifExists;
        this.task = task;
    }
    
    @Override
    public void execute() {
        MongoCollection<Document> collection = store.getCollection(connection, databaseName);
        Document document = collection.find(new Document("_id", functionName)).first();
        if (document == null) {
            throw new IllegalArgumentException("Function " + functionName + " not found");
        }
        // Copying first and deleting last means a failed copy leaves the original function in
        // place.
        try {
            collection.insertOne(new Document("_id", targetName)
                .append(MongoFunctionStore.VALUE_FIELD, document.get(MongoFunctionStore.VALUE_FIELD)));
        }
        catch (MongoWriteException e) {
            if (ErrorCategory.DUPLICATE_KEY.equals(e.getError().getCategory())) {
                // Here a null supplier counts as consent to overwrite the existing target's value.
                if (ifExists == null || ifExists.getAsBoolean()) { // overwrite
                    UpdateOptions updateOptions = new UpdateOptions().upsert(true);
                    final Document update = new Document("$set", new Document(MongoFunctionStore.VALUE_FIELD, document.get(MongoFunctionStore.VALUE_FIELD)));
                    collection.updateOne(new Document("_id", targetName), update, updateOptions);
                }
                else {
                    task.setValue(false);
                    return;
                }
            }
            else {
                // Any other write error is logged and rethrown, so the source document is not
                // deleted.
                Logger.error(e, "Write Exception occurred during rename function");
                throw e;
            }
        }
        // The fetched document itself is the filter, so the delete matches on both _id and value.
        collection.deleteOne(document);
        task.setValue(true);
    }
}
