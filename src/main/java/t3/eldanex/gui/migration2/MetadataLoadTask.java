package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.concurrent.Callable;

import convert.veltavio.QualifiedColumn;
import app.utils.connman.ProgressTrackerDialog;
import t3.utils.datamodel.MetadataProvider;

/**
 * Loads, in the background, the columns and foreign keys of tables and the columns of queries into
 * the metadata cache, reporting each step to the progress dialog. Setting cancelled stops it
 * before the next step.
 */
class MetadataLoadTask implements Callable<Void> {

    private final MetadataProvider cache;
    private final List<QualifiedColumn> tables;
    private final List<String> queries;
    private final ProgressTrackerDialog tracker;
    volatile boolean cancelled;

    MetadataLoadTask(MetadataProvider cache, List<QualifiedColumn> tables, List<String> queries, ProgressTrackerDialog tracker) {
        this.cache = cache;
        this.tables = tables;
        this.queries = queries;
        this.tracker = tracker;
    }

    @Override
    public Void call() {
        try {
            for (QualifiedColumn table : tables) {
                if (cancelled) {
                    return null;
                }
                tracker.report("Loading schema for " + table.qualifiedName() + "...");
                cache.loadSchema(table);
                cache.getForeignKeys(table);
            }
            for (String query : queries) {
                if (cancelled) {
                    return null;
                }
                tracker.report("Loading schema for query: " + query + "...");
                cache.loadQuerySchema(query);
            }
            return null;
        } finally {
            tracker.done();
        }
    }
}
