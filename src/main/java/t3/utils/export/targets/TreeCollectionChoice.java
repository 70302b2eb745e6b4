package t3.utils.export.targets;

import java.util.UUID;

/**
 * A collection of a connection's tree, chosen as the source or target of an import or export.
 */
public class TreeCollectionChoice extends CollectionChoice {

    public TreeCollectionChoice(UUID connectionId, String database, String collection) {
        super(connectionId, database, collection);
    }
}
