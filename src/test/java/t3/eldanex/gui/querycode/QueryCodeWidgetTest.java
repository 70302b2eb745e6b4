/*
 * Renders queries through the Query Code widget in several target languages and compares the
 * editor text with the expected code. The cases are a shell aggregation, Decimal128 values and
 * special characters in Python, PHP and Ruby, and SQL output for an operator with no SQL form and
 * a `$ne` null test.
 */
package t3.eldanex.gui.querycode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.LicensedEdition;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * The Query Code panel shows the query in the language the user picks.
 */
class QueryCodeWidgetTest {

    /**
     * Builds a throwaway widget in its own shell for each call, loads the query, switches the
     * language and reads the editor text. The `finally` disposes the shell even when a step
     * throws, so no shell outlives the call.
     */
    private static String code(String language, CursorQuery query) {
        Shell shell = new Shell(Display.getDefault());
        try {
            QueryCodeWidget widget = new QueryCodeWidget(shell, SWT.NONE, TabKind.SQL_TAB);
            widget.setSourceModel(query);
            widget.selectLanguage(language, false);
            return widget.editor.getText();
        } finally {
            shell.dispose();
        }
    }

    @Test
    void shellCodeOfAnAggregationIsItsCommandInShellJson() {
        AggregateQuery query = AggregateQuery.create("shop", "orders",
                List.of(Document.parse("{$match: {_id: ObjectId('5f1d7a3e8c9b4a2d3c4b5a69')}}")), null);

        assertEquals("use shop;\ndb.getCollection(\"orders\").aggregate([{\"$match\": {\"_id\": "
                + "ObjectId(\"5f1d7a3e8c9b4a2d3c4b5a69\")}}]);", code("MongoDB Shell", query));
    }

    @Test
    void decimalsStayDecimalsAndStringsAreEscapedForTheLanguage() throws Exception {
        // The `#{x}` value matters for Ruby, where `#{` inside a double-quoted string would
        // interpolate, so it is expected as `\#{x}`.
        FindQuery query = FindQuery.forCollection("shop", "orders").setFilterJson("{price: NumberDecimal('1.10'), tag: '#{x}'}");

        assertTrue(code("Python", query).contains("{\"price\": Decimal128(\"1.10\"), "));
        // The Java literal puts JSON escapes for a carriage return and a line feed into the
        // filter, and the Python text is expected to keep them escaped rather than as raw line
        // breaks.
        assertTrue(code("Python", FindQuery.forCollection("shop", "orders").setFilterJson("{note: 'a\\r\\nb'}"))
                .contains("{\"note\": \"a\\r\\nb\"}"));
        assertTrue(code("PHP", query).contains("['price' => new MongoDB\\BSON\\Decimal128('1.10'), "));
        assertTrue(code("Ruby", query).contains("{\"price\" => BSON::Decimal128.new(\"1.10\"), \"tag\" => \"\\#{x}\"}"));
    }

    @Test
    void sqlKeepsTopLevelOperatorsWithoutCounterpartAsCommentsAndComparesNullWithIs() throws Exception {
        FindQuery query = FindQuery.forCollection("shop", "orders").setFilterJson("{$nor: [{a: 1}], b: {$ne: null}}");
        // The licensed edition is granted before SQL is asked for and revoked in `finally`, so the
        // grant never outlives this test.
        LicensedEdition.grant();
        try {
            // `$nor` becomes a comment before `1 = 1` so the AND chain still reads as SQL, and
            // `$ne null` becomes `IS NOT NULL`, since `= NULL` is never true in SQL.
            assertEquals("SELECT *\nFROM orders\nWHERE /* $nor has no SQL counterpart */ 1 = 1 AND b IS NOT NULL;", code("SQL", query));
        } finally {
            LicensedEdition.revoke();
        }
    }
}
