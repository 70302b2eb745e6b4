/*
 * Builds a MongoDB index for the index tab as an Operation, optionally dropping an existing index
 * first. The connection, database and collection come from the owning tab. The task pre-checks or
 * drops by listing the collection's indexes, posts an in-progress status to the tab's status bar,
 * creates the index from keys and options, then lists the indexes again to confirm the new name
 * exists. Failures are reported by throwing.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import java.util.Iterator;
import java.util.function.Supplier;

import org.bson.Document;

import t3.utils.tasks2.Operation;
import t3.utils.widgets.SwtUtils;

class IndexCreateTask
        extends Operation {
    final boolean dropExisting;
    final String indexName;
    final String newIndexName;
    final Document keys;
    final IndexOptions options;
    final IndexManagerTab owner;

    IndexCreateTask(IndexManagerTab owner, boolean dropExisting, String indexName, String newIndexName, Document keys, IndexOptions options) {
        this.owner = owner;
        this.dropExisting = dropExisting;
        this.indexName = indexName;
        this.newIndexName = newIndexName;
        this.keys = keys;
        this.options = options;
    }

    @Override
    public void execute() {
        MongoCollection collection = this.owner.connection.getDatabase(this.owner.database).getCollection(this.owner.collection);
        // Without dropping, an index already listed under newIndexName stops the task before any
        // build, with IndexBuildException code 100.
        if (!this.dropExisting) {
            boolean exists = false;
            Iterator iterator = collection.listIndexes().iterator();
            while (iterator.hasNext()) {
                Document document = (Document) iterator.next();
                if (null != this.newIndexName && this.newIndexName.equals(document.getString("name"))) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                throw new IndexBuildException("The build returned no error, but the new index could not be created.\nProbably, another index with the exact same key set already exists.", 100);
            }
        } else {
            // With dropping, indexName is dropped only if it is listed; if it is absent, nothing
            // is dropped and the build still goes ahead.
            Iterator iterator = collection.listIndexes().iterator();
            while (iterator.hasNext()) {
                Document document = (Document) iterator.next();
                if (this.indexName.equals(document.getString("name"))) {
                    collection.dropIndex(this.indexName);
                }
            }
        }
        // The status bar is a widget, so its update is handed to the UI thread; the build itself
        // continues on this thread.
        SwtUtils.runInUi((Supplier<Object>) () -> {
            this.owner.statusBar.showStatus((this.dropExisting) ? "Index drop and recreation is in progress" : "Index creation is in progress", IndexStatus.IN_PROGRESS);
            return null;
        });
        collection.createIndex(this.keys, this.options);
        // Success means newIndexName appears in the index list after the build; a null
        // newIndexName never matches, so that case always ends in IllegalArgumentException.
        boolean created = false;
        Iterator iterator = collection.listIndexes().iterator();
        while (iterator.hasNext()) {
            Document document = (Document) iterator.next();
            if (null != this.newIndexName && this.newIndexName.equals(document.getString("name"))) {
                created = true;
                break;
            }
        }
        if (!created) {
            throw new IllegalArgumentException("The build returned no error, but the new index was not created.\nProbably, another index with the exact same key set already exists.");
        }
    }
}
