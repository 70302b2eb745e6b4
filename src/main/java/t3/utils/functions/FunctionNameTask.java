/*
 * Counts the documents whose _id equals the function name in the collection that the store gives
 * for this connection and database, and passes the ValueTask whether any exist.
 */
package t3.utils.functions;

import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.ValueTask;

/**
 * Looks up a function name; the value is whether a function of that name is stored.
 */
class FunctionNameTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final String functionName;
    final ValueTask task;
    final MongoFunctionStore store;

    FunctionNameTask(MongoFunctionStore store, OpenConnection connection, String databaseName, String functionName, ValueTask task) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.task = task;
    }

    @Override
    public void execute() {
        // An _id filter matches at most one document in a MongoDB collection, so a count above
        // zero means exactly that name is stored.
        task.setValue(store.getCollection(connection, databaseName)
            .countDocuments(new Document("_id", functionName)) > 0);
    }
}
