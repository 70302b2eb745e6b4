package t3.utils.transfer.documents.readers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import convert.veltavio.SqlFormat;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;
import t3.veltavio.connection.StaticSqlConnectionHolder;
import t3.veltavio.mapping.MutableConversionOptions;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.model.Cell;
import t3.veltavio.model.Row;

/**
 * A SQL row becomes a document by the field specs; the conversion options decide about nulls,
 * values of the wrong type and dotted names.
 */
class SqlDocumentReaderTest {

    /**
     * Builds a field spec that reads column as type and writes it under name.
     */
    private static NamedFieldDescriptor field(String column, FieldType type, String name) {
        return new NamedFieldDescriptor() {
            @Override
            public String getPath() {
                return column;
            }

            @Override
            public FieldType getFieldType() {
                return type;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    /**
     * zip holds text although its spec asks for an int, so it is the bad value, and note holds SQL
     * null.
     */
    private static final Row ROW = new Row(List.of("id", "city", "zip", "note"),
            new Cell[] { new Cell(null, 7L), new Cell(null, "Oslo"),
                    new Cell(null, "N-0150"), new Cell(null, null) });

    private static Document read(MutableConversionOptions options) {
        SqlDocumentReader reader = new SqlDocumentReader(null, null, null, "people", List.of(
                field("id", FieldType.NUMBER_INT, "_id"),
                field("city", FieldType.STRING, "address.city"),
                field("zip", FieldType.NUMBER_INT, "address.zip"),
                field("note", FieldType.STRING, "note")), options, -1);
        return reader.toDocument(ROW);
    }

    @Test
    void aRowBecomesADocumentWithSubDocuments() {
        MutableConversionOptions options = new MutableConversionOptions();
        options.setAllowSubDocuments(true);
        options.setNullStrategy(NullStrategy.OMIT);
        options.setBadFieldStrategy(BadFieldStrategy.SKIP);
        // id is read as NUMBER_INT, so the Long 7 comes back as an Integer 7. zip is skipped as
        // bad, which leaves address with city only, and the null note is omitted.
        Document document = read(options);
        assertEquals(7, document.get("_id"));
        assertEquals(new Document("city", "Oslo"), document.get("address"));
        assertFalse(document.containsKey("note"));
    }

    @Test
    void nullsAndBadValuesFollowTheOptions() {
        MutableConversionOptions options = new MutableConversionOptions();
        options.setAllowSubDocuments(false);
        options.setNullStrategy(NullStrategy.NULL);
        options.setBadFieldStrategy(BadFieldStrategy.NULL);
        // Without sub-documents, the dotted names stay literal keys; the bad zip becomes null and
        // the null note is kept as null.
        Document document = read(options);
        assertTrue(document.containsKey("note"));
        assertTrue(document.containsKey("address.zip"));
        assertEquals(null, document.get("address.zip"));

        options.setBadFieldStrategy(BadFieldStrategy.FAIL);
        // FAIL turns the zip value into an IllegalStateException instead.
        assertThrows(IllegalStateException.class, () -> read(options));
    }

    @Test
    void aJsonColumnReadAsDocumentBecomesASubDocument() {
        SqlDocumentReader reader = new SqlDocumentReader(null, null, null, "people",
                List.of(field("meta", FieldType.DOCUMENT, "meta")), new MutableConversionOptions(), -1);
        // A string column whose spec says DOCUMENT is parsed as JSON, so the text becomes a
        // document with k set to 1.
        Document document = reader.toDocument(new Row(List.of("meta"),
                new Cell[] { new Cell(null, "{\"k\": 1}") }));
        assertEquals(new Document("k", 1), document.get("meta"));
    }

    @Test
    void aReaderFromASourceHandsItsConnectionBackOnClose() throws Exception {
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement s = jdbc.createStatement()) {
            s.execute("CREATE TABLE people (id INTEGER)");
        }
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.POSTGRE);
        SqlConnection sql = new SqlConnection(info, jdbc);
        int[] releases = { 0 };
        // The holder counts releases instead of closing, so the test can tell a release from a
        // close of the SqlConnection.
        SqlDocumentReader reader = SqlDocumentReader.fromSource(new StaticSqlConnectionHolder(sql) {
            @Override
            public void release() {
                releases[0]++;
            }
        }, null, null, "people", List.of(field("id", FieldType.NUMBER_INT, "_id")), new MutableConversionOptions(), -1);

        reader.open(null);
        reader.close();

        // Closing the reader releases the connection exactly once and leaves the SqlConnection
        // open, so the test closes it itself.
        assertEquals(1, releases[0]);
        assertFalse(sql.isClosed());
        sql.close();
    }
}
