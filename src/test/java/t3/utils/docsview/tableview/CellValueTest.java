/*
 * Builds a two-document result and checks how CellValue lays it out as rows and columns, steps
 * into an array column, decides which cells are edited in place, and keeps added columns and a
 * saved column order.
 */
package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.docsview.TableSortMode;
import app.utils.document.FieldType;
import app.utils.document.RichDocument;
import t3.utils.stream.CommandBuilder;

/**
 * The table view's model: a result's documents as rows and their fields as columns, and stepping
 * into a column or a cell and back.
 */
class CellValueTest {

    /**
     * The documents share only _id, so the second adds size and lacks name and tags.
     */
    private static RichDocument result() {
        RichDocument result = RichDocument.createDocument("result");
        result.add(CommandBuilder.fromDocument(new Document("_id", 1).append("name", "a").append("tags", Arrays.asList("x", "y"))));
        result.add(CommandBuilder.fromDocument(new Document("_id", 2).append("size", 3)));
        return result;
    }

    private static List<String> names(CellValue value) {
        return value.getFields().stream().map(DocsField::getName).collect(Collectors.toList());
    }

    @Test
    void documentsAreRowsAndTheirFieldsColumns() {
        CellValue root = CellValue.of(result());
        assertEquals(2, root.getRows().size());
        // Columns follow first appearance: _id, name and tags from the first document, then size
        // from the second.
        assertEquals(Arrays.asList("_id", "name", "tags", "size"), names(root));
        assertTrue(root.findField("_id").get().getField().isIdColumn());
        DocsField size = root.findField("size").get();
        // A field the row lacks gives an empty Optional, not a null value.
        assertFalse(size.getValue(root.getRows().get(0)).isPresent());
        assertEquals(3, ((Number) size.getValue(root.getRows().get(1)).get().getValue()).intValue());
    }

    @Test
    void steppingIntoAnArrayColumnListsItsElementsAndStepsBack() {
        CellValue root = CellValue.of(result());
        // Stepping into tags makes each array element a row with index and value columns.
        CellValue tags = root.childFor(root.findField("tags").get(), FieldType.ARRAY);
        assertEquals(2, tags.getRows().size());
        assertEquals(Arrays.asList(CellValue.INDEX_COLUMN, CellValue.VALUE_COLUMN), names(tags));
        // Indexes are zero-based, so the second element, y, shows 1.
        assertEquals("1", tags.getFields().get(0).getText(tags.getRows().get(1)));
        assertEquals("y", tags.getFields().get(1).getValue(tags.getRows().get(1)).get().getValue());
        // The child keeps the root as both parent and root, and its breadcrumb holds two items,
        // root and tags.
        assertSame(root, tags.getParentValue().get());
        assertSame(root, tags.getRootValue());
        assertEquals(2, tags.getBreadcrumbItems().size());
        // rowOf finds the existing row for a node rather than making a new one.
        assertSame(tags.getRows().get(0), tags.rowOf(tags.getRows().get(0).getNode()));
    }

    @Test
    void onlyLeafValuesAndMissingFieldsAreEditedInPlace() {
        CellValue root = CellValue.of(result());
        DocsRow first = root.getRows().get(0);
        DocsRow second = root.getRows().get(1);
        DocsField id = root.findField("_id").get();
        DocsField name = root.findField("name").get();
        DocsField tags = root.findField("tags").get();
        // _id cannot be edited in place; name can, both where it has a value and in the second row
        // where it is missing; the tags array cannot.
        assertFalse(id.getEditPolicy().canEdit(id, first));
        assertTrue(name.getEditPolicy().canEdit(name, first));
        assertTrue(name.getEditPolicy().canEdit(name, second));
        assertFalse(tags.getEditPolicy().canEdit(tags, first));
        // A top-level field has one path segment, its own name.
        assertEquals(Arrays.asList("name"), name.getSubFields().getChildren().stream()
            .map(DocsField.Segment::getName).collect(Collectors.toList()));
    }

    @Test
    void addedColumnsAreKeptAndSavedOrderComesFirst() {
        CellValue root = CellValue.of(result());
        // A column key extra, absent from every document, is added after the discovered columns,
        // and the default value drops it again.
        CellValue withKey = root.withSpec(root.getSpec().withColumnKeys(Arrays.asList(new ColumnKey("extra", FieldType.STRING))));
        assertEquals(Arrays.asList("_id", "name", "tags", "size", "extra"), names(withKey));
        assertEquals(names(root), names(withKey.getDefaultValue()));

        List<Object> keys = Arrays.asList("a", "c", "b");
        // b and a have saved positions 0 and 1 and come first in that order; c has none and
        // follows.
        Map<Object, Integer> order = Map.of("b", 0, "a", 1);
        List<Object> sorted = keys.stream()
            .sorted(ColumnComparators.custom(order, keys, TableSortMode.Natural))
            .collect(Collectors.toList());
        assertEquals(Arrays.asList("b", "a", "c"), sorted);
    }
}
