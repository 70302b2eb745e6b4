/*
 * Round-trips each kind of connection tree item through toMap and fromMap, checking that the type
 * name stored in the map picks the same class again with the same display name and connection id.
 * It also checks which items offer a scan method choice.
 */
package t3.utils.export.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * A saved script job stores its source by type and reads it back as the same tree item.
 */
class ConnectionExportSourceTest {

    @Test
    void aStoredSourceIsReadBackByItsType() {
        // One connection id is shared by all four items, so the loop can check that each item read
        // back keeps it.
        UUID connection = UUID.randomUUID();
        for (ConnectionExportSource source : new ConnectionExportSource[] {
                new ServerItem(connection, "local"),
                new DatabaseItem(connection, "shop"),
                new CollectionItem(connection, "shop", "orders"),
                new ViewItem(connection, "shop", "recent") }) {
            Map map = source.toMap();
            // valueOf turns the stored type name back into an ExportItemType and throws for a name
            // it doesn't know; that type decides which class fromMap builds.
            ConnectionExportSource back = ConnectionExportSource.fromMap(ExportItemType.valueOf((String) map.get("type")), map);
            assertEquals(source.getClass(), back.getClass());
            assertEquals(source.getDisplayName(), back.getDisplayName());
            assertEquals(connection, back.getConnectionId());
        }
        // Here the type is passed in directly instead of being read from the map. isSameCollection
        // shows that the database and collection names came back, which the class and display name
        // alone don't prove.
        ConnectionExportSource back = ConnectionExportSource.fromMap(ExportItemType.COLLECTION,
                new CollectionItem(connection, "shop", "orders").toMap());
        assertInstanceOf(CollectionItem.class, back);
        assertTrue(((CollectionItem) back).isSameCollection(connection, "shop", "orders"));
        assertFalse(((CollectionItem) back).isSameCollection(connection, "shop", "other"));
    }

    @Test
    void aFieldScanSamplesOnlySingleCollections() {
        UUID connection = UUID.randomUUID();
        // The two items are checked through different methods: the collection is scan-method
        // selectable, and the database is not scan-method configurable.
        assertTrue(new CollectionItem(connection, "shop", "orders").isScanMethodSelectable());
        assertFalse(new DatabaseItem(connection, "shop").isScanMethodConfigurable());
    }
}
