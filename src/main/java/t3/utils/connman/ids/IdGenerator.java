package t3.utils.connman.ids;

import java.util.UUID;

/**
 * Ids of connections and connection folders. Top-level folders hang below the fixed root id.
 */
public final class IdGenerator {

    private static final UUID ROOT_ID = new UUID(0L, 0L);

    private IdGenerator() {
    }

    public static UUID newUuid() {
        return UUID.randomUUID();
    }

    /**
     * The id of the invisible root of the connection tree.
     */
    public static UUID rootId() {
        return ROOT_ID;
    }
}
