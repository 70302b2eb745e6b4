/*
 * Builds a data model of customers joined to a countries lookup, with an embedded orders array
 * whose one field, total, comes from the orders table. It then checks where SelectionResolver
 * places each selection. The field inside the array resolves to the orders join, whose datasets
 * list orders first and then the enclosing customers and countries. The root projection resolves
 * to the root join. Expand moves from the array join out to the root and stays at the root.
 */
package t3.utils.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;

class SelectionResolverTest {

    private final TableDataset customers = new TableDataset("customers", null, null, "customers");
    private final TableDataset countries = new TableDataset("countries", null, null, "countries");
    private final TableDataset orders = new TableDataset("orders", null, null, "orders");

    /** customers (with a country lookup) embedding an "orders" array of objects with a "total". */
    @Test
    void aFieldInsideAnArraySeesTheArrayDatasetThenTheEnclosingOnesAndExpandGoesOutward() {
        ColumnRef total = new ColumnRef(new SourceColumn("orders", "total"), null);
        List<Pair<String, ModelNode>> orderFields = new ArrayList<>();
        orderFields.add(new Pair<>("total", total));
        // The orders join names customers as its parent and links to it through the key pair id
        // and customer_id.
        Join ordersJoin = new Join(orders, "customers", List.of(new JoinKey("id", "customer_id")));
        JoinNode array = new JoinNode(ordersJoin, new UnionNode(orderFields));
        List<Pair<String, ModelNode>> fields = new ArrayList<>();
        fields.add(new Pair<>("orders", array));
        Join root = new Join(customers, null, new ArrayList<>());
        // Countries is a condition on the root join, not a nested node, yet resolve still lists it
        // after customers.
        root.getConditions().add(new JoinCondition("customers", countries, List.of(new JoinKey("country_id", "id"))));
        DataModel model = new DataModel(new JoinNode(root, new UnionNode(fields)));

        SelectionResolver resolver = new SelectionResolver(model);

        assertSame(ordersJoin, resolver.sourcesOf(total));
        // Order matters here: the array's own dataset comes first, followed by the enclosing
        // datasets going outward.
        assertEquals(List.of(orders, customers, countries), resolver.resolve(resolver.sourcesOf(total)));
        assertSame(root, resolver.sourcesOf(model.getProjection()));
        assertEquals(List.of(customers, countries), resolver.resolve(root));
        assertSame(root, resolver.expand(ordersJoin));
        assertSame(root, resolver.expand(root));
    }
}
