/*
 * Builds two people documents, one with an embedded document and an array, and asks the CellValue
 * for the FieldContext of row and cell selections.
 */
package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.docsview.FieldContext;
import app.utils.document.RichDocument;
import t3.utils.stream.CommandBuilder;

/**
 * The table view decides which document and field actions apply from what is selected in it.
 */
class CellValueContextTest {

    /**
     * Ann has address and tags; Bob has neither, which gives the missing-cell case below.
     */
    private static CellValue results() {
        RichDocument result = RichDocument.createDocument("people");
        result.add(CommandBuilder.toRootNode(new Document("_id", 1).append("name", "Ann")
                .append("address", new Document("city", "Oslo")).append("tags", List.of("a", "b"))));
        result.add(CommandBuilder.toRootNode(new Document("_id", 2).append("name", "Bob")));
        return CellValue.of(result);
    }

    @Test
    void rowsSelectWholeDocuments() {
        CellValue value = results();
        // A null field means whole rows are selected, here only Ann's row.
        FieldContext one = value.getContext(null, value.getRows().subList(0, 1));
        assertTrue(one.isSingleDocument());
        assertTrue(one.canEditDocument());
        // Removing is expected only once both rows are selected, and viewing only for the single
        // row.
        assertFalse(one.canRemoveDocuments());

        FieldContext both = value.getContext(null, value.getRows());
        assertTrue(both.isMultiDocument());
        assertTrue(both.canRemoveDocuments());
        assertFalse(both.canViewDocument());
    }

    @Test
    void cellsOfEmbeddedDocumentsAndArraysAllowStepInto() {
        CellValue value = results();
        List<DocsRow> first = value.getRows().subList(0, 1);
        // The address cell of Ann's row holds an embedded document, so nested fields can be added
        // and an embedded field is offered to step into.
        FieldContext address = value.getContext(value.findField("address").orElseThrow(), first);
        assertTrue(address.isObjectValue());
        assertTrue(address.canAddNested());
        assertTrue(address.getEmbeddedField().isPresent());
        // The tags cell holds an array, so a value can be inserted into it.
        FieldContext tags = value.getContext(value.findField("tags").orElseThrow(), first);
        assertTrue(tags.isArrayValue());
        assertTrue(tags.canInsertValue());
        // the level shown is the top one, so there is nothing to step out to
        assertFalse(tags.canStepOut());
        // a row without the field gives no cell to act on
        FieldContext missing = value.getContext(value.findField("address").orElseThrow(), value.getRows().subList(1, 2));
        assertFalse(missing.hasValueSelection());
    }
}
