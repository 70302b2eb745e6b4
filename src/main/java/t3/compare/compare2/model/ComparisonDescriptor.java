package t3.compare.compare2.model;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;

/**
 * One comparison of a data compare and sync job: the source and the target collection with the
 * settings they are compared by.
 */
public class ComparisonDescriptor {

    private final ComparisonConfig config;

    public ComparisonDescriptor(ComparisonConfig config) {
        this.config = config;
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public CollectionConfig getSource() {
        return config.getSourceConfig();
    }

    public CollectionConfig getTarget() {
        return config.getTargetConfig();
    }

    /**
     * Whether both sides name a connection, a database and a collection, so the comparison can run.
     */
    public boolean isValid() {
        return isComplete(getSource()) && isComplete(getTarget());
    }

    private static boolean isComplete(CollectionConfig side) {
        return side != null && side.getConnectionId() != null && side.getDatabaseName() != null
                && side.getCollectionName() != null;
    }
}
