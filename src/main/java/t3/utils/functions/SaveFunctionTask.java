/*
 * Makes one call to the store's saveFunction with the captured connection, database, name, source
 * and ifExists supplier, and passes its result to the ValueTask.
 */
package t3.utils.functions;

import java.util.function.BooleanSupplier;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.ValueTask;

/** Save a given function as the name; the value is whether it was saved */
class SaveFunctionTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final String functionName;
    final String jsSource;
    /**
     * Passed to saveFunction as it is; this class never calls it, so when it is evaluated is up to
     * the store.
     */
    final BooleanSupplier ifExists;
    final ValueTask task;
    final MongoFunctionStore store;

    SaveFunctionTask(MongoFunctionStore store, OpenConnection connection, String databaseName, String functionName,
                     String jsSource, BooleanSupplier ifExists, ValueTask task) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.functionName = functionName;
        this.jsSource = jsSource;
        this.ifExists = ifExists;
        this.task = task;
    }

    @Override
    public void execute() {
        // If saveFunction throws, the exception leaves execute and setValue is skipped.
        task.setValue(store.saveFunction(connection, databaseName, functionName, jsSource, ifExists));
    }
}
