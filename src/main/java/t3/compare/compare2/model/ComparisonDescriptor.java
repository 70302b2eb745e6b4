package t3.compare.compare2.model;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;

/**
 * One comparison of a data compare and sync job: the source and the target collection with the
 * settings they are compared by.
 */
public class ComparisonDescriptor {

    /** The pale colours that tell the pairs apart. */
    private static final Color[] COLORS = { new Color(0xE3, 0xF2, 0xFD), new Color(0xE8, 0xF5, 0xE9),
            new Color(0xFF, 0xF3, 0xE0), new Color(0xF3, 0xE5, 0xF5), new Color(0xE0, 0xF7, 0xFA),
            new Color(0xFC, 0xE4, 0xEC) };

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

    /**
     * The colour that marks this pair in the list of pairs and on its collections in the source and
     * target trees; a pair of the same collections always gets the same colour.
     */
    public Color getColor() {
        return COLORS[Math.floorMod(Objects.hash(getSource().getConnectionId(), getSource().getDatabaseName(),
                getSource().getCollectionName(), getTarget().getConnectionId(), getTarget().getDatabaseName(),
                getTarget().getCollectionName()), COLORS.length)];
    }
}
