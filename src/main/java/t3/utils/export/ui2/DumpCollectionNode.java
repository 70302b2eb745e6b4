package t3.utils.export.ui2;

import java.nio.file.Path;

import app.utils.TriState;
import t3.utils.export.formatoptions.CollectionMapping;

/**
 * A collection node of the BSON dump folder tree: one collection's dump file under its database
 * folder ({@link DumpDatabaseNode}). Its label is the dumped collection's name, its name the target
 * collection's.
 */
public class DumpCollectionNode extends DumpTreeNode {
    private final boolean timeSeries;

    public DumpCollectionNode(DumpDatabaseNode database, String collection, Path path, boolean timeSeries) {
        super(collection, database.getState());
        this.timeSeries = timeSeries;
        setPath(path);
        setParent(database);
    }

    /** True for a time series collection, which the tree shows with its own icon. */
    public boolean isTimeSeries() {
        return timeSeries;
    }

    /** From the dumped database and collection to the target ones the user named. */
    public CollectionMapping getDescriptor() {
        return new CollectionMapping(getParent().getLabel(), getLabel(), getParent().getName(), getName());
    }
}
