package t3.eldanex.gui.reschema.dialogs.merge;

import java.util.Objects;

import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.eldanex.gui.merge.MergeWizard;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.SourceItem;

/**
 * The merge wizard opened by dropping a collection on the source: the dropped collection either
 * becomes the source or, when it is in the source's database, is merged into it.
 */
public class MergeSourceDialog extends MergeWizard {

    public MergeSourceDialog(RootNode sourceDocument, SourceItem source, OpenConnection connection, String database,
            String collection, OpenConnection droppedConnection, String droppedDatabase, String droppedCollection) {
        super(sourceDocument, source, connection, database, collection,
                new CollectionSource(droppedConnection.getId(), droppedDatabase, droppedCollection),
                connection != null && Objects.equals(connection.getId(), droppedConnection.getId())
                        && Objects.equals(database, droppedDatabase));
        getMergeSpec().setForeignCollection(droppedCollection);
    }

    /** The merge chosen (merge mode). */
    public MergeChange getMergeChange() {
        return new MergeChange(getMergeSpec());
    }
}
