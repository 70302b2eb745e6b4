/*
 * Feeds fixed rows through RowMapper.buildDocument with a UTC mapping context and a list of field
 * descriptors, then turns the result into a BSON Document with CommandBuilder for the assertions.
 * Each descriptor names a source column through getPath, a target name and a target FieldType. The
 * options decide nesting, SQL NULL handling and what a failed conversion does. ROW holds an INT32
 * id, two strings and a SQL NULL, and each test picks the columns it needs.
 */
package convert.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;
import t3.utils.export.tree.FieldConversionException;
import t3.utils.stream.CommandBuilder;
import t3.veltavio.jdbc.MappingContext;
import t3.veltavio.mapping.MutableConversionOptions;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.model.Cell;
import t3.veltavio.model.Row;
import t3.veltavio.schema.ColumnType;

/**
 * How a SQL row becomes a document: conversions, SQL NULLs, bad values and nested names.
 */
class RowMapperTest {

    private static NamedFieldDescriptor field(String column, String name, FieldType type) {
        // getPath is the column read from the row, and getName is the document field, where a dot
        // can mean nesting.
        return new NamedFieldDescriptor() {
            public String getPath() { return column; }
            public FieldType getFieldType() { return type; }
            public String getName() { return name; }
        };
    }

    /**
     * Names and cells line up by position: id=7, city=Lyon, note=NULL and code=x7.
     */
    private static final Row ROW = new Row(List.of("id", "city", "note", "code"), new Cell[] {
            new Cell(ColumnType.INT32, 7), new Cell(ColumnType.STRING, "Lyon"),
            new Cell(ColumnType.STRING, null), new Cell(ColumnType.STRING, "x7") });

    private static Document map(MutableConversionOptions options, NamedFieldDescriptor... fields) throws Exception {
        return CommandBuilder.toDocument(new RowMapper(new MappingContext(ZoneOffset.UTC)).buildDocument(ROW, options, List.of(fields)));
    }

    @Test
    void columnsAreConvertedToTheirFieldTypesAndDottedNamesNestWhenAllowed() throws Exception {
        MutableConversionOptions options = new MutableConversionOptions();
        Document doc = map(options, field("id", "_id", FieldType.STRING), field("city", "address.city", FieldType.STRING));
        // The INT32 value 7 becomes the string "7" because the field type is STRING.
        assertEquals("7", doc.get("_id"));
        assertEquals("Lyon", ((Document) doc.get("address")).get("city"));

        // With sub-documents turned off, the dotted name is kept as one flat key.
        options.setAllowSubDocuments(false);
        assertEquals("Lyon", map(options, field("city", "address.city", FieldType.STRING)).get("address.city"));
    }

    @Test
    void dottedNamesSharingAPlainColumnsNameNestInOneDocument() throws Exception {
        // address, address.city and address.code all target address. A single sub-document holding
        // city and code is expected, without the id value given to the plain address name.
        Document doc = map(new MutableConversionOptions(), field("id", "address", FieldType.STRING),
                field("city", "address.city", FieldType.STRING), field("code", "address.code", FieldType.STRING));
        assertEquals(new Document("city", "Lyon").append("code", "x7"), doc.get("address"));
    }

    @Test
    void sqlNullsAndBadValuesFollowTheOptions() throws Exception {
        MutableConversionOptions options = new MutableConversionOptions();
        // By default a SQL NULL is stored under a present key.
        assertTrue(map(options, field("note", "note", FieldType.STRING)).containsKey("note"));
        options.setNullStrategy(NullStrategy.OMIT);
        assertFalse(map(options, field("note", "note", FieldType.STRING)).containsKey("note"));

        // x7 can't be an integer. The default handling keeps the key with a null value, SKIP drops
        // the key, and FAIL throws.
        Document stored = map(options, field("code", "code", FieldType.NUMBER_INT));
        assertTrue(stored.containsKey("code") && stored.get("code") == null);
        options.setBadFieldStrategy(BadFieldStrategy.SKIP);
        assertFalse(map(options, field("code", "code", FieldType.NUMBER_INT)).containsKey("code"));
        options.setBadFieldStrategy(BadFieldStrategy.FAIL);
        assertThrows(FieldConversionException.class, () -> map(options, field("code", "code", FieldType.NUMBER_INT)));
    }

    @Test
    void aDecimalZeroWithAScaleIsFalse() throws Exception {
        // Under BigDecimal.equals, 0.00 with scale 2 differs from BigDecimal.ZERO, yet the mapper
        // is expected to give false.
        Row row = new Row(List.of("paid"), new Cell[] {
                new Cell(ColumnType.DECIMAL, new BigDecimal("0.00")) });
        Document doc = CommandBuilder.toDocument(new RowMapper(new MappingContext(ZoneOffset.UTC))
                .buildDocument(row, new MutableConversionOptions(), List.of(field("paid", "paid", FieldType.BOOLEAN))));
        assertEquals(false, doc.get("paid"));
    }

    @Test
    void aMissingColumnFailsTheRow() {
        // Asking for a column the row doesn't have throws, and the message names the missing
        // columns.
        RuntimeException e = assertThrows(RuntimeException.class, () -> map(new MutableConversionOptions(), field("email", "email", FieldType.STRING)));
        assertEquals("The following columns are unavailable: email", e.getMessage());
    }
}
