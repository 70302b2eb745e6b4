/*
 * Checks that a ComparisonSet keeps its source and target connection ids, its comparison configs
 * and its description when written to DcsUnit's map form and rebuilt from it, and that a
 * ComparisonDescriptor is valid only when both collection sides are complete. The JUnit temporary
 * directory is put in the app.dataDir system property once, before either test runs.
 */
package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.utils.export.importunit.DcsUnit;

/**
 * A data compare and sync job is stored with its task and read back the same.
 */
class ComparisonSetTest {

    @TempDir
    static Path dataDir;

    @BeforeAll
    static void useTemporaryDataDirectory() {
        // Set in a static @BeforeAll, so it is in place before any test in the class builds
        // objects that might read the property.
        System.setProperty("app.dataDir", dataDir.toString());
    }

    @Test
    void storedComparisonsAreReadBack() {
        UUID source = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        ComparisonSet set = new ComparisonSet();
        set.setSourceIds(List.of(source));
        set.setTargetIds(List.of(target));
        // The descriptor wraps a config comparing shop.orders on the source connection with
        // shop.orders_copy on the target, using ALL_FIELDS mode.
        set.setComparisons(List.of(new ComparisonDescriptor(new ComparisonConfig(
                new CollectionConfig(source, "shop", "orders", "{}", "{}"),
                new CollectionConfig(target, "shop", "orders_copy", "{}", "{}"),
                true, null, CompareMode.ALL_FIELDS, null, null))));

        // The set is wrapped in a DcsUnit, turned into a map and rebuilt with fromMap, so every
        // assertion below checks the copy that came back, not the original set.
        ComparisonSet read = DcsUnit.fromMap(new DcsUnit(set).toMap()).getComparisonSet();

        assertEquals(List.of(source), read.getSourceIds());
        assertEquals(List.of(target), read.getTargetIds());
        assertEquals("orders_copy", read.getConfigs().get(0).getTargetConfig().getCollectionName());
        // One comparison yields the heading, a blank line, then source database.collection, an
        // arrow and target database.collection.
        assertEquals("Data Compare & Sync\n\nshop.orders \u2192 shop.orders_copy", read.describe());
    }

    @Test
    void comparisonNeedsBothSidesComplete() {
        UUID connection = UUID.randomUUID();
        CollectionConfig side = new CollectionConfig(connection, "shop", "orders", "{}", "{}");
        // Only the collection name is null here; connection, database and filter strings equal the
        // complete side's, so the false result at the end rests on that one field.
        CollectionConfig noCollection = new CollectionConfig(connection, "shop", null, "{}", "{}");

        assertTrue(new ComparisonDescriptor(new ComparisonConfig(side, side, true, null,
                CompareMode.ALL_FIELDS, null, null)).isValid());
        assertFalse(new ComparisonDescriptor(new ComparisonConfig(side, noCollection, true, null,
                CompareMode.ALL_FIELDS, null, null)).isValid());
    }
}
