/*
 * Builds small dump trees by hand, a DumpDatabaseNode with DumpCollectionNode children. It checks
 * that renaming nodes changes only the target side of the CollectionMapping a collection
 * describes. It also checks that refreshState recomputes a database's TriState from its children.
 */
package t3.utils.export.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import app.utils.TriState;
import t3.utils.export.formatoptions.CollectionMapping;

/**
 * The BSON dump folder tree that the BSON folder import builds its units from.
 */
class BsonFolderTreeTest {

    @Test
    void renamedNodesMapDumpedNamesToTargetNames() {
        DumpDatabaseNode shop = new DumpDatabaseNode("shop", TriState.TRUE, Paths.get("dump", "shop"));
        DumpCollectionNode users = new DumpCollectionNode(shop, "users", Paths.get("dump", "shop", "users.bson"), false);
        shop.addChild(users);
        // Both renames happen after the child is added; the mapping still takes its source names
        // from the names the nodes were created with.
        shop.setName("shop_copy");
        users.setName("customers");

        CollectionMapping mapping = shop.getCollections().get(0).getDescriptor();

        assertEquals("shop", mapping.getSourceDatabase());
        assertEquals("users", mapping.getSourceCollection());
        assertEquals("shop_copy", mapping.getTargetDatabase());
        assertEquals("customers", mapping.getTargetCollection());
    }

    @Test
    void databaseStateFollowsItsCollections() {
        DumpDatabaseNode shop = new DumpDatabaseNode("shop", TriState.TRUE, Paths.get("dump", "shop"));
        DumpCollectionNode users = new DumpCollectionNode(shop, "users", Paths.get("u.bson"), false);
        DumpCollectionNode orders = new DumpCollectionNode(shop, "orders", Paths.get("o.bson"), false);
        shop.addChild(users);
        shop.addChild(orders);

        orders.setState(TriState.FALSE);
        // refreshState is called after each child change before the database state is read. One of
        // two collections FALSE gives MIDDLE, and both FALSE gives FALSE.
        shop.refreshState();
        assertEquals(TriState.MIDDLE, shop.getState());

        users.setState(TriState.FALSE);
        shop.refreshState();
        assertEquals(TriState.FALSE, shop.getState());
    }
}
