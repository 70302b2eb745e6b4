/*
 * Parses collection descriptions from JSON with Gson and checks the data model each one yields.
 * The model's main table is named after the collection, and every property, nested ones included,
 * becomes a column reference into that table. A description without properties yields a model
 * whose projection has no fields.
 */
package t3.utils.sqlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;

class HackoladeCollectionTest {

    @Test
    void aCollectionMapsItsPropertiesToColumnsOfTheTableOfItsNameWithNestedObjects() {
        HackoladeCollection c = HackoladeCollection.fromJson(JsonParser.parseString(
                "{\"collectionName\":\"customers\",\"dbName\":\"shop\",\"properties\":{"
                + "\"name\":{\"type\":\"string\"},"
                + "\"address\":{\"type\":\"document\",\"properties\":{\"city\":{\"type\":\"string\"}}}}}")
                .getAsJsonObject());

        assertEquals("shop", c.getDatabaseName());
        assertEquals("customers", c.getCollectionName());
        DataModel model = c.toDataModel();
        assertEquals("customers", ((TableDataset) model.getMainSource()).getAlias());
        UnionNode doc = model.getProjection();
        assertEquals("customers.name", ((ColumnRef) doc.getValue("name")).getColumnLabel());
        UnionNode address = (UnionNode) doc.getValue("address");
        // The nested property still points into the collection's own table, so its column label is
        // customers.city and is not qualified by the parent property.
        assertEquals("customers.city", ((ColumnRef) address.getValue("city")).getColumnLabel());
        assertTrue(model.getFieldSets().get("customers").containsAll(java.util.List.of("name", "city")));
    }

    @Test
    void aCollectionWithoutPropertiesGivesAnEmptyDocument() {
        // Without collectionName, the name is read from the name key, here logs.
        HackoladeCollection c = HackoladeCollection.fromJson(JsonParser.parseString("{\"name\":\"logs\"}").getAsJsonObject());

        assertEquals("logs", c.getCollectionName());
        assertTrue(c.toDataModel().getProjection().getFields().isEmpty());
    }
}
