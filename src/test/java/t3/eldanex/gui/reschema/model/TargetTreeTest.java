/*
 * Checks the target field trees, where fields nest under a FieldGroup. A node takes its path,
 * group and collection from where it sits, so moving a node changes its path. The group lists one
 * change description per field, in field order. A CollectionRootNode tree survives toMap and
 * FieldGroup.fromMap with its source settings, types, defaults and foreign keys.
 */
package t3.eldanex.gui.reschema.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionRef;

/**
 * The field trees of Reschema's target collections.
 */
class TargetTreeTest {
    /**
     * All three tests share this reference; the items collection in the round trip reuses its
     * connection id.
     */
    private final CollectionRef orders = new CollectionRef(UUID.randomUUID(), "shop", "orders");

    @Test
    void pathsFollowTheTreeAndMovesKeepTheGroup() {
        FieldGroup group = new FieldGroup(orders);
        ExpressionNode address = new ExpressionNode("address");
        // The third argument is the source path, which the change description names as the origin,
        // as in "Move addr.city to city".
        ExpressionNode city = new ExpressionNode("city", FieldType.UNKNOWN, "addr.city");
        group.add(address);
        address.add(city);

        // The path joins the names from the group down with dots, so address then city gives
        // "address.city".
        assertEquals("address.city", city.getPath());
        assertSame(group, city.getGroup());
        assertEquals(orders, city.getCollectionRef());
        assertTrue(address.isContainer());

        // Removal clears the parent. Inserting the node at index 0 of the group makes it a
        // top-level field, so its path becomes "city".
        address.remove(city);
        assertNull(city.getParentNode());
        group.insertAt(city, 0);
        assertEquals("city", city.getPath());
        assertEquals(0, group.getFields().indexOf(city));
    }

    @Test
    void changesAreDescribedFieldByField() {
        FieldGroup group = new FieldGroup(orders);
        ExpressionNode city = new ExpressionNode("city", FieldType.UNKNOWN, "addr.city");
        ExpressionNode total = new ExpressionNode("total", FieldType.UNKNOWN, "total");
        total.setType(FieldType.NUMBER_LONG);
        group.add(city);
        group.add(total);
        group.add(new ExpressionNode("note"));

        // Each field is described in the order it was added. A differing source path gives a move,
        // a set type gives a type change, and a node made from a name alone gives an added field.
        assertEquals(java.util.List.of("Move addr.city to city",
                "Change type of total to " + FieldType.NUMBER_LONG.getDescription(), "Add field note"),
                group.getChangeDescriptions().stream().map(c -> c.getDescription())
                        .collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void treesSurviveTheMapRoundTrip() {
        CollectionRef items = new CollectionRef(orders.getConnectionId(), "shop", "items");
        CollectionRootNode root = new CollectionRootNode(items);
        root.setSourceField("lines");
        root.setSourceArray(true);
        ExpressionNode base = new ExpressionNode("extractedValue", FieldType.UNKNOWN, "");
        base.setExtracted(true);
        root.add(base);
        ExpressionNode qty = new ExpressionNode("qty", FieldType.UNKNOWN, "lines.qty");
        qty.setType(FieldType.NUMBER_INT);
        qty.setDefaultValue(0);
        base.add(qty);
        root.add(new ForeignKeyNode("orders_id", orders, false));

        Map map = root.toMap();
        CollectionRootNode copy = (CollectionRootNode) FieldGroup.fromMap(map);

        assertEquals(items, copy.getCollectionRef());
        assertEquals("lines", copy.getSourceField());
        assertTrue(copy.isSourceArray());
        ExpressionNode copiedBase = (ExpressionNode) copy.getFields().get(0);
        // The extracted flag set on the base comes back as a locked node.
        assertTrue(copiedBase.isLocked());
        ExpressionNode copiedQty = (ExpressionNode) copiedBase.getFields().get(0);
        assertEquals("extractedValue.qty", copiedQty.getPath());
        assertEquals(FieldType.NUMBER_INT, copiedQty.getFieldType());
        assertEquals(0, copiedQty.getDefaultValue());
        ForeignKeyNode key = (ForeignKeyNode) copy.getFields().get(1);
        assertEquals(orders, key.getReference());
        assertEquals(false, key.isOutgoing());
        // Converting the copy back yields an equal map, so the round trip loses nothing that the
        // test set.
        assertEquals(map, copy.toMap());
    }
}
