/*
 * Operation that fetches the functions named in nameList with one $in query on _id. It then
 * delivers, through task.setValue, a map from each found _id to the source that
 * MongoFunctionStore.getFunctionSource extracts.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.ValueTask;

class GetFunctionsTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final List<String> nameList;
    final ValueTask task;
    final MongoFunctionStore store;
    
    GetFunctionsTask(MongoFunctionStore store, OpenConnection connection, String databaseName, List<String> nameList, ValueTask task) {
        this.store = store;
        this.connection = connection;
        this.databaseName = databaseName;
        this.nameList = nameList;
        this.task = task;
    }
    
    @Override
    public void execute() {
        MongoCollection<Document> collection = store.getCollection(connection, databaseName);
        Document inCondition = new Document("$in", nameList);
        Document query = new Document("_id", inCondition);
        Map<String, String> nameToSourceMap = new HashMap<>();
        collection.find(query)
            .iterator()
            .forEachRemaining(document -> {
                try {
                    String source = store.getFunctionSource(document);
                    // The _id is turned into a string to serve as the key. A document whose source
                    // cannot be read is logged at debug level and left out, so the map may hold
                    // fewer names than were asked for.
                    nameToSourceMap.put(document.get("_id").toString(), source);
                }
                catch (Exception e) {
                    Logger.debug(e);
                }
            });
        // Names that match nothing are simply absent from the map. Only a wholly empty map, for
        // example from an empty nameList or from every source failing, ends in
        // IllegalStateException instead of a value.
        if (nameToSourceMap.isEmpty()) {
            throw new IllegalStateException("No functions found");
        }
        else {
            task.setValue(nameToSourceMap);
        }
    }
}
