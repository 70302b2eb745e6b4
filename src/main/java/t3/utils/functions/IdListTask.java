/*
 * Operation that lists the _id of every document in the function collection, in ascending order,
 * and stores that list together with a timestamp on the PairTask.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.OpenConnection;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.PairTask;

/** Get just the ID for all the functions */
class IdListTask extends Operation {
    final OpenConnection connection;
    final String databaseName;
    final PairTask pair;
    final MongoFunctionStore store;
    
    IdListTask(MongoFunctionStore store, OpenConnection conn, String databaseName, PairTask pair) {
        this.store = store;
        this.connection = conn;
        this.databaseName = databaseName;
        this.pair = pair;
    }
    
    @Override
    public void execute() {
        MongoCollection<Document> collection = store.getCollection(connection, databaseName);
        // Ascending sort on _id, so the names come back in the server's ordering of _id values.
        Document sort = new Document("_id", 1);
        FindIterable<Document> documents = collection.find()
            .sort(sort);
        // The timestamp is taken before the cursor is iterated, so it marks when the listing began
        // rather than when it finished.
        pair.setSecond(new Date());
        
        List<String> names = new ArrayList<>();
        
        Iterator<Document> iterator = documents.iterator();
        while (iterator.hasNext()) {
            Document document = iterator.next();
            Object id = document.get("_id");
            if (id != null) {
                names.add(id.toString());
            }
            else {
                // A document with a null _id is logged and skipped instead of adding a "null"
                // entry.
                Logger.error("Document with null _id found: " + document);
            }
        }
        // The list is set only once the loop has finished, after the date has been set.
        pair.setFirst(names);
    }
}
