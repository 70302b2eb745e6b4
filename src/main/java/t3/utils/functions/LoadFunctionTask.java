/*
 * Looks up the document whose _id is the function name in the store's collection for this
 * connection and database, and passes the ValueTask the source that the store reads out of it.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;

import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.ValueTask;

/** Load function by its name */
class LoadFunctionTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final String functionName;
    final ValueTask task;
    final MongoFunctionStore store;

    LoadFunctionTask(MongoFunctionStore store, OpenConnection connection, String databaseName, String functionName, ValueTask task) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.task = task;
    }

    @Override
    public void execute() {
        MongoCollection<Document> collection = store.getCollection(connection, databaseName);
        // first() yields null when no document matches; since _id is unique, at most one can
        // match.
        Document document = collection.find(new Document("_id", functionName)).first();
        // A missing name throws here, so setValue is not reached and the task gets no value.
        if (document == null) {
            throw new IllegalArgumentException("Function " + functionName + " not found");
        }
        task.setValue(store.getFunctionSource(document));
    }
}
