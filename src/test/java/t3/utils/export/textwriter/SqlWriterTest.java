/*
 * Writes documents through SqlWriter in the POSTGRE format into a StringBuilder and checks the
 * script text. The checks cover a single CREATE TABLE, where the key goes, the truncation warning
 * placed before the INSERT it concerns, and how ObjectId, Decimal128 and timestamp values are
 * written. The write helper builds a default column tree, with _id and qty as INT32, unless the
 * test supplies its own. It then calls start, one writeDocument per document, and close, in that
 * order.
 */
package t3.utils.export.textwriter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.veltavio.tosql.SqlType;
import convert.veltavio.SqlFormat;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.columns.ColumnItem;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.stream.CommandBuilder;

/**
 * The script creates the table once, with _id as its key unless a generated key is asked for, and
 * warns above an INSERT whose value its column's type can't hold; an ObjectId and a Decimal128 are
 * written as their hex string and number.
 */
class SqlWriterTest {

    private String write(SqlOptions options, Document... documents) throws Exception {
        // A test that set its own fieldTree keeps it; only a null tree gets the default.
        if (options.fieldTree == null) {
            // The root node is the document itself, typed JSON; its children become the table's
            // columns in the order they are added.
            ColumnItem root = new ColumnItem(new DocNode("", FieldType.DOCUMENT), new SqlColumnMapping("", SqlType.JSON));
            root.addChild(new ColumnItem(new DocNode("_id", FieldType.NUMBER_INT), new SqlColumnMapping("_id", SqlType.INT32)));
            root.addChild(new ColumnItem(new DocNode("qty", FieldType.NUMBER_INT), new SqlColumnMapping("qty", SqlType.INT32)));
            options.fieldTree = root;
        }
        // The table name and database type are set on every call and override whatever the test
        // set.
        options.tableName = "orders";
        options.databaseType = SqlFormat.POSTGRE;
        StringBuilder out = new StringBuilder();
        SqlWriter writer = new SqlWriter("test", options);
        writer.start(out);
        for (Document document : documents) {
            writer.writeDocument(CommandBuilder.fromDocument(document));
        }
        writer.close();
        return out.toString();
    }

    @Test
    void aValueTheColumnCantHoldIsWrittenAsNullWithAWarning() throws Exception {
        // The second document's qty is the string "many", which an INT32 column can't hold.
        String sql = write(new SqlOptions(), new Document("_id", 1).append("qty", 5),
                new Document("_id", 2).append("qty", "many"));

        // The first and last positions being equal means CREATE TABLE appears exactly once,
        // although two documents were written.
        assertTrue(sql.indexOf("CREATE TABLE") == sql.lastIndexOf("CREATE TABLE"), sql);
        assertTrue(sql.contains("PRIMARY KEY"), sql);
        int warning = sql.indexOf("Truncation to NULL while exporting field at 'qty'");
        // warning > 0 rules out a missing warning (-1). The warning must come before the INSERT
        // that writes NULL for document 2, while document 1's value is written unchanged.
        assertTrue(warning > 0 && warning < sql.indexOf("(2, NULL);"), sql);
        assertTrue(sql.contains("(1, 5);"), sql);
    }

    @Test
    void aGeneratedKeyComesFirstAndIdIsAPlainColumn() throws Exception {
        SqlOptions options = new SqlOptions();
        // With addPrimaryKey set, a generated primary_key column comes before the quoted _id
        // column, and _id is no longer the key.
        options.addPrimaryKey = true;
        String sql = write(options, new Document("_id", 1).append("qty", 5));

        assertTrue(sql.indexOf("primary_key") < sql.indexOf("\"_id\""), sql);
        assertFalse(sql.contains("Truncation"), sql);
    }

    @Test
    void anObjectIdAndADecimalAreWrittenAsTheirHexStringAndNumber() throws Exception {
        ColumnItem root = new ColumnItem(new DocNode("", FieldType.DOCUMENT), new SqlColumnMapping("", SqlType.JSON));
        // Both columns are TEXT, so the ObjectId goes out as its hex string and the Decimal128 as
        // its digits, each in quotes.
        root.addChild(new ColumnItem(new DocNode("_id", FieldType.OBJECT_ID), new SqlColumnMapping("_id", SqlType.TEXT)));
        root.addChild(new ColumnItem(new DocNode("price", FieldType.NUMBER_DECIMAL), new SqlColumnMapping("price", SqlType.TEXT)));
        SqlOptions options = new SqlOptions();
        options.fieldTree = root;
        String sql = write(options, new Document("_id", new ObjectId("5f1d7a3b2c4e6f8a9b0c1d2e"))
                .append("price", Decimal128.parse("12.50")));

        assertTrue(sql.contains("('5f1d7a3b2c4e6f8a9b0c1d2e', '12.50');"), sql);
    }

    /** A timestamp, whose scanned column is a date and time, is written as the date of its seconds (it was NULL). */
    @Test
    void aTimestampIsWrittenAsItsDate() throws Exception {
        ColumnItem root = new ColumnItem(new DocNode("", FieldType.DOCUMENT), new SqlColumnMapping("", SqlType.JSON));
        // The column's SQL type is the one SqlType recommends for a TIMESTAMP field.
        root.addChild(new ColumnItem(new DocNode("ts", FieldType.TIMESTAMP), new SqlColumnMapping("ts",
                SqlType.getRecommendedSqlTypeForFieldType(FieldType.TIMESTAMP))));
        SqlOptions options = new SqlOptions();
        options.fieldTree = root;
        String sql = write(options, new Document("ts", new BsonTimestamp(1700000000, 1)));

        // Only the date-and-time prefix is matched, so nothing written after the seconds affects
        // the check.
        assertTrue(sql.contains("'2023-11-14 22:13:20"), sql);
        assertFalse(sql.contains("Truncation"), sql);
    }
}
