/*
 * Operation that removes, in a single deleteMany call, every function document whose _id appears
 * in the given list, then reports how many were removed as progress on the RunnableTask.
 */
package t3.utils.functions;

import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.RunnableTask;

class DeleteFunctionsTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final List<String> list;
    final RunnableTask rTask;
    final MongoFunctionStore store;
    
    DeleteFunctionsTask(MongoFunctionStore store, OpenConnection connection, String databaseName, List<String> list, RunnableTask rTask) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.list = list;
        this.rTask = rTask;
    }
    
    @Override
    public void execute() {
        DeleteResult deleteResult = store.getCollection(connection, databaseName)
            .deleteMany(new Document("_id", new Document("$in", list)));
        // Names that are absent are not counted, so deleting ["a", "b"] when only "a" exists
        // reports 1. An empty list matches nothing and reports 0.
        rTask.setProgress(deleteResult.getDeletedCount());
    }
}
