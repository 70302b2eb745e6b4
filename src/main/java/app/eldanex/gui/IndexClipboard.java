package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Control;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.nodes.TabTarget;
import t3.utils.tasks2.Operation;
import t3.utils.tasks2.TaskRunner;

/**
 * The indexes copied in an index manager tab: the collection they were copied from and their
 * names. A paste creates them on another collection.
 */
public class IndexClipboard {

    private final AppWindow appWindow;
    private Selection sourceSelection;

    IndexClipboard(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /**
     * What was copied last, or null before the first copy.
     */
    public Selection getSourceSelection() {
        return sourceSelection;
    }

    /**
     * Puts the index of the collection on the clipboard, in place of what it held.
     */
    public void copy(OpenConnection connection, String database, String collection, String indexName) {
        sourceSelection = new Selection(connection, database, collection, List.of(indexName));
    }

    /**
     * Creates the copied indexes on the collection in the background, but for those whose name
     * is among its indexes (existingIndexes, as listIndexes returns them). The index manager tab
     * selected in the active folder is told the outcome.
     */
    public void paste(OpenConnection connection, String database, String collection, List<Document> existingIndexes) {
        if (sourceSelection == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        existingIndexes.forEach(index -> names.add(index.getString("name")));
        ContainerTabItem tab = appWindow.getTabManager().getActiveFolder().getSelectedTab();
        Control control = tab == null ? null : tab.getControl();
        List<String> pasted = new ArrayList<>();
        TaskRunner.startOperation(new PasteOperation(sourceSelection, connection, database, collection, names, pasted), null,
                new CopyIndexTask(appWindow, control instanceof IndexManagerTab ? (IndexManagerTab) control : null, pasted,
                        new TabTarget(connection, database, collection)));
    }

    /**
     * The collection indexes were copied from, and the names of those indexes.
     */
    public static class Selection {
        private final OpenConnection connection;
        private final String database;
        private final String collection;
        private final List<String> items;

        Selection(OpenConnection connection, String database, String collection, List<String> items) {
            this.connection = connection;
            this.database = database;
            this.collection = collection;
            this.items = items;
        }

        public List<String> getItems() {
            return items;
        }
    }

    /**
     * Reads the copied indexes from their collection and creates them on the target; the names
     * it created are added to pasted.
     */
    private static class PasteOperation extends Operation {
        private final Selection source;
        private final OpenConnection connection;
        private final String database;
        private final String collection;
        private final List<String> existingNames;
        private final List<String> pasted;

        PasteOperation(Selection source, OpenConnection connection, String database, String collection, List<String> existingNames,
                List<String> pasted) {
            this.source = source;
            this.connection = connection;
            this.database = database;
            this.collection = collection;
            this.existingNames = existingNames;
            this.pasted = pasted;
        }

        @Override
        public void execute() {
            List<Document> indexes = new ArrayList<>();
            for (Document index : source.connection.getDatabase(source.database).getCollection(source.collection).listIndexes()) {
                String name = index.getString("name");
                if (source.items.contains(name) && !existingNames.contains(name)) {
                    index.remove("v");
                    index.remove("ns");
                    indexes.add(index);
                    pasted.add(name);
                }
            }
            if (!indexes.isEmpty()) {
                connection.getDatabase(database).runCommand(new Document("createIndexes", collection).append("indexes", indexes));
            }
        }
    }
}
