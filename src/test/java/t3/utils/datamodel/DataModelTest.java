/*
 * Each test builds a model from TableDatasets, Joins and a projection of UnionNodes, mostly
 * through customersWithOrders, and checks what the model derives from it: the columns each dataset
 * is read with, dataset order, unused datasets, renaming and the map round trip.
 */
package t3.utils.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;

/**
 * The rules of a SQL migration's data model: which columns each dataset is read with, renaming a
 * dataset, unused datasets, and the saved form.
 */
class DataModelTest {

    /**
     * Every mapped column is typed STRING; no test here checks the type.
     */
    private static ColumnRef column(String dataset, String column) {
        return new ColumnRef(new SourceColumn(dataset, column), FieldType.STRING);
    }

    /**
     * customers is the root; withCountry adds a lookup joined on country_code = code; orders is a
     * nested join on customers.id = orders.customer_id, projected as the orders field holding
     * total.
     */
    private static DataModel customersWithOrders(boolean withCountry) {
        Join root = new Join(new TableDataset("customers", null, "shop", "customers"), null, new ArrayList<>());
        if (withCountry) {
            root.getConditions().add(new JoinCondition("customers", new TableDataset("country", null, "shop", "countries"), List.of(new JoinKey("country_code", "code"))));
        }
        Join orders = new Join(new TableDataset("orders", null, "shop", "orders"), "customers", List.of(new JoinKey("id", "customer_id")));
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        fields.add(new Pair<>("name", column("customers", "name")));
        fields.add(new Pair<>("orders", new JoinNode(orders, new UnionNode(new ArrayList<>(List.of(new Pair<>("total", column("orders", "total"))))))));
        return new DataModel(new JoinNode(root, new UnionNode(fields)));
    }

    @Test
    void datasetsAreReadWithTheirMappedAndKeyColumns() {
        DataModel model = customersWithOrders(true);
        // name is mapped, id is the key orders joins on and country_code the key of the lookup, so
        // all three are read from customers.
        assertEquals(Set.of("name", "id", "country_code"), model.getFieldSets().get("customers"));
        assertEquals(Set.of("customer_id", "total"), model.getFieldSets().get("orders"));
        // The lookup is read only for its join key, since no field maps a column of country.
        assertEquals(Set.of("code"), model.getFieldSets().get("country"));
        // The lookup comes before the nested orders join in the dataset list.
        assertEquals(List.of("customers", "country", "orders"), model.getDatasets().stream().map(Dataset::getName).toList());
    }

    @Test
    void renamingADatasetMovesItsReferencesAndALookupWithoutFieldsIsUnused() {
        DataModel model = customersWithOrders(false);
        assertFalse(model.hasUnusedDatasets());
        model.renameDataset("customers", "clients");
        // Projection field 1 is orders, whose join now names clients as its left dataset.
        assertEquals("clients", ((JoinNode) model.getProjection().getFields().get(1).getValue()).getJoin().getLeftDatasetId());
        // Without the lookup, country_code is no longer read.
        assertEquals(Set.of("name", "id"), model.getFieldSets().get("clients"));

        // With the lookup, country feeds no field and only supplies its key, so the model reports
        // it unused.
        assertTrue(customersWithOrders(true).hasUnusedDatasets());
    }

    @Test
    void aOneToManyJoinReadByNoFieldIsNotUnused() {
        Join root = new Join(new TableDataset("customers", null, "shop", "customers"), null, new ArrayList<>());
        Join orders = new Join(new TableDataset("orders", null, "shop", "orders"), "customers", List.of(new JoinKey("id", "customer_id")));
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        fields.add(new Pair<>("orders", new JoinNode(orders, new UnionNode(new ArrayList<>()))));
        // A nested one-to-many join with an empty projection still counts as used, unlike a lookup
        // that no field reads.
        assertFalse(new DataModel(new JoinNode(root, new UnionNode(fields))).hasUnusedDatasets());
    }

    @Test
    void theSavedFormReadsBackToAnEqualModel() {
        DataModel model = customersWithOrders(true);
        DataModel copy = DataModel.fromMap(model.toMap());
        assertEquals(model.toMap(), copy.toMap());
        // The qualified name joins schema shop and table customers with a dot.
        assertEquals("shop.customers", ((TableDataset) copy.getMainSource()).getQualifiedName());
    }
}
