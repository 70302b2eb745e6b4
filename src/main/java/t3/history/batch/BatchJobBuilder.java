/*
 * Collects the five settings of a BatchJob through chained with-calls, each returning the builder.
 * It then passes them to BatchJob's package-private constructor in build.
 */
package t3.history.batch;

import app.comparison.ComparisonConfig;
import app.update.model.ActionId;
import app.utils.connman.OpenConnection;
import t3.app.storage.record.ChangeType;

/**
 * Builds the BatchJob of a history action.
 */
public class BatchJobBuilder {

    private OpenConnection connection;
    private ComparisonConfig config;
    private ActionId action;
    private ChangeType meta;
    private boolean preview;

    public BatchJobBuilder withConnection(OpenConnection connection) {
        this.connection = connection;
        return this;
    }

    public BatchJobBuilder withConfig(ComparisonConfig config) {
        this.config = config;
        return this;
    }

    public BatchJobBuilder withAction(ActionId action) {
        this.action = action;
        return this;
    }

    public BatchJobBuilder withMeta(ChangeType meta) {
        this.meta = meta;
        return this;
    }

    public BatchJobBuilder withPreview(boolean preview) {
        this.preview = preview;
        return this;
    }

    /**
     * No setting is checked, so an unset one reaches BatchJob as null, or false for preview. The
     * BatchJob constructor passes config to a new HistorySet and meta to setStore at once. Each
     * call to build makes a new job.
     */
    public BatchJob build() {
        return new BatchJob(connection, config, action, meta, preview);
    }
}
