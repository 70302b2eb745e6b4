/*
 * Tests two edits of the data model: removing joined datasets that no field reads, and renaming a
 * field of a UnionNode in place.
 */
package t3.utils.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

class DataModelEditTest {

    @Test
    void cleaningUpDropsOnlyTheLookupsThatNothingUses() {
        TableDataset customers = new TableDataset("customers", null, null, "customers");
        TableDataset countries = new TableDataset("countries", null, null, "countries");
        // Joined to customers just like countries, but no field below reads a column of notes.
        TableDataset unused = new TableDataset("notes", null, null, "notes");
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        // The only field reads countries.name, which keeps the countries lookup in use.
        fields.add(new Pair<>("country", new ColumnRef(new SourceColumn("countries", "name"), null)));
        Join root = new Join(customers, null, new ArrayList<>());
        root.getConditions().add(new JoinCondition("customers", countries, List.of(new JoinKey("country_id", "id"))));
        root.getConditions().add(new JoinCondition("customers", unused, List.of(new JoinKey("id", "customer_id"))));
        DataModel model = new DataModel(new JoinNode(root, new UnionNode(fields)));
        assertTrue(model.hasUnusedDatasets());

        model.removeUnusedDatasets();

        assertFalse(model.hasUnusedDatasets());
        // Only notes is gone, and the remaining datasets keep their order.
        assertEquals(List.of(customers, countries), model.getDatasets());
    }

    @Test
    void renamingAFieldKeepsItsPlaceAndTakesTheNewValue() {
        ModelNode a = new ColumnRef(new SourceColumn("t", "a"), null);
        ModelNode b = new ColumnRef(new SourceColumn("t", "b"), null);
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        fields.add(new Pair<>("a", a));
        fields.add(new Pair<>("b", b));
        UnionNode doc = new UnionNode(fields);

        // The value passed is the field's current one, so only the name changes.
        doc.renameField("a", "alpha", doc.getValue("a"));

        // The renamed field stays at index 0 instead of moving to the end.
        assertEquals("alpha", doc.getFields().get(0).getKey());
        assertTrue(doc.containsField("alpha"));
        assertFalse(doc.containsField("a"));
        assertEquals(a, doc.getValue("alpha"));
        // An unknown field name gives null rather than an exception.
        assertEquals(null, doc.getValue("missing"));
    }
}
