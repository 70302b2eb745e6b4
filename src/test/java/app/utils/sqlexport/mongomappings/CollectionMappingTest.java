/*
 * Builds CollectionMappings from a three-level sample (orders, address, geo) with a given depth.
 * It counts the tables that refresh resolves under each storage mode, then checks the change
 * events that edits raise below the root and at it. The tables helper refreshes before reading
 * names, so each call reflects the latest settings.
 */
package app.utils.sqlexport.mongomappings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * The root mapping of a collection: tables by storage mode and depth, copies, and change events.
 */
class CollectionMappingTest {

    private static CollectionMapping mapping(int depth) throws Exception {
        FieldContainerSchema scanned = (FieldContainerSchema) SchemaField.buildType(null,
                new JsonParser().parse("{\"name\": \"a\", \"address\": {\"city\": \"X\", \"geo\": {\"lat\": 1}}}", false), true, true);
        IdSchema type = new IdSchema();
        scanned.getFields().forEach(type::addField);
        // The depth argument limits how many levels of nested documents get tables of their own,
        // and 0 sets no limit.
        return new CollectionMapping("orders", type, "", depth);
    }

    private static Set<String> tables(CollectionMapping mapping) {
        mapping.refresh();
        return mapping.getScriptSource().getTables().stream().map(SqlTable::getName).collect(Collectors.toSet());
    }

    @Test
    void storageModeLinksNestedDocumentsDownToTheDepth() throws Exception {
        CollectionMapping embedded = mapping(1);
        // With the default storage mode, nested documents add no tables.
        assertEquals(Set.of("orders"), tables(embedded));

        CollectionMapping oneLevel = mapping(1);
        oneLevel.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        // Depth 1 gives two tables. Depth 0 below also gives geo its own table, for three in all.
        assertEquals(2, tables(oneLevel).size());

        CollectionMapping unlimited = mapping(0);
        unlimited.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        assertEquals(3, tables(unlimited).size());

        // A copy must resolve the same table names as the mapping it was made from.
        assertEquals(tables(unlimited), tables(unlimited.copy()));
    }

    @Test
    void changesBelowTheRootAreToldWithTheirPath() throws Exception {
        CollectionMapping mapping = mapping(0);
        List<List> paths = new ArrayList<>();
        mapping.addChangeListener((element, path) -> paths.add(path));

        // A change below the root is reported with its path from the root, here [address]. The
        // root's own storage-mode change is reported last, with an empty path.
        mapping.getChildByName("address").setRelationship(new ChildLinkMapping());
        mapping.setStorageMode(ObjectStorageMode.EMBED_OBJECTS);

        assertEquals(List.of("address"), paths.get(0));
        assertEquals(List.of(), paths.get(paths.size() - 1));
    }
}
