package t3.utils.export.targets;

import java.util.UUID;

/**
 * A collection chosen as the source or target of an import or export that is not a collection
 * node of the tree (e.g. one that is yet to be created).
 */
public class OtherCollectionChoice extends CollectionChoice {

    public OtherCollectionChoice(UUID connectionId, String database, String collection) {
        super(connectionId, database, collection);
    }
}
