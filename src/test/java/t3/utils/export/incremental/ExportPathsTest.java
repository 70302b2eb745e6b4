package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;

/**
 * The file an export unit writes a source to: a dump puts a collection in its database's folder,
 * a suffixed unit adds the namespace and its extension to the name.
 */
class ExportPathsTest {

    private static ExportContext unit(ExportFormat format) {
        return ExportContext.create(format, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
    }

    @Test
    void dumpWritesACollectionIntoItsDatabaseFolder() {
        assertEquals(new File("out", "shop" + File.separator + "orders.bson").getPath(),
                ExportPaths.buildPath("out", unit(ExportFormat.MONGODUMP), "shop.orders", "x"));
    }

    @Test
    void suffixedUnitAddsNamespaceAndExtension() {
        ExportContext unit = unit(ExportFormat.JSON);
        unit.setSuffixed(true);
        assertEquals(new File("out", "orders_shop.json").getPath(), ExportPaths.buildPath("out", unit, "orders", "shop"));

        // without a target, the path is built the same way
        assertEquals(new File("out", "orders_shop.json").getPath(), ExportPaths.resolvePath("out", unit, "orders", "shop"));
    }

    @Test
    void aSlashInANameStaysInTheFileName() {
        assertEquals("sales_2024", app.utils.Messages.sanitizeSegment("sales/2024", "_"));
    }
}
