/*
 * Exports a seeded orders collection of an in-memory MongoDB server to CSV, Excel and SQL files
 * and reads the results back. Every export runs in the same order. The unit is created with
 * ExportContext.create and scanFieldsIfMissing builds its field list. Then createFileWriter opens
 * a writer on a PathSource, and a DocumentTransfer feeds it the unit's first reader. The two
 * orders are shaped for column checks: one has an embedded ship document and no qty, the other a
 * comma in item and a numeric qty. The SQL tests add their own collections to check column typing
 * and keys.
 */
package t3.utils.export.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.reschema.CheckState;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.dataio.AppExportFactory;
import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.columns.FieldTreeEntry;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ExportListener;
import t3.utils.export.targets.PathSource;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.docs.sink.DocumentBase;

/**
 * A CSV or Excel unit takes its columns from a scan of the source (embedded documents become
 * dotted columns), writes one row per document and keeps its options when the job is saved.
 */
class FileExportUnitTest {

    /**
     * Server, client and provider are rebuilt for each test, so a collection added by one SQL test
     * is gone in the next.
     */
    private MongoServer server;
    private MongoClient client;
    private CachedConnectionProvider provider;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        OpenConnection connection = new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
        provider = new CachedConnectionProvider(new Connection2(), info -> connection);
        // Document 1 gives columns _id, item and ship.city, and document 2 adds qty. The tests
        // expect columns in that order of first appearance: _id, item, ship.city, qty.
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen").append("ship", new Document("city", "Bern")),
                new Document("_id", 2).append("item", "ink, blue").append("qty", 5)));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdown();
    }

    /**
     * Returns the unit so a caller can read options it filled during the export, such as the SQL
     * table name.
     */
    private FileExportUnit export(ExportFormat format, Path file) throws Exception {
        FileExportUnit unit = (FileExportUnit) ExportContext.create(format,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        // The scan comes before createFileWriter here and in every test, because the columns the
        // writer uses come from the scanned fields.
        unit.scanFieldsIfMissing(provider);
        DocumentBase writer = unit.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory());
        new DocumentTransfer(unit.createReaders(provider, null, false, true).get(0).getSecond(), writer).run();
        return unit;
    }

    @Test
    void csvUnitWritesAHeaderAndOneRowPerDocument(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("orders.csv");
        export(ExportFormat.CSV, file);

        try (Reader in = Files.newBufferedReader(file)) {
            // The Excel CSV dialect takes the first line as header and skips it, so rows holds
            // only the two data lines.
            List<CSVRecord> rows = CSVFormat.EXCEL.builder().setHeader().setSkipHeaderRecord(true).build()
                    .parse(in).getRecords();
            assertEquals(2, rows.size());
            assertEquals(List.of("_id", "item", "ship.city", "qty"), rows.get(0).getParser().getHeaderNames());
            assertEquals("Bern", rows.get(0).get("ship.city"));
            // Document 1 has no qty, so its cell is written empty rather than left out.
            assertEquals("", rows.get(0).get("qty"));
            // "ink, blue" contains the delimiter, so it must be quoted in the file for the parser
            // to return it whole.
            assertEquals("ink, blue", rows.get(1).get("item"));
            assertEquals("5", rows.get(1).get("qty"));
        }
    }

    @Test
    void csvUnitLeavesOutUntickedFieldsAndKeepsItsOptionsWhenSaved(@TempDir Path dir) throws Exception {
        FileExportUnit unit = (FileExportUnit) ExportContext.create(ExportFormat.CSV,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        unit.scanFieldsIfMissing(provider);
        // Unticking ship.city drops that column. Delimiter and header are changed too, so the file
        // shows whether all three survive saving.
        unit.getCsvOptions().fieldTree.findByPath("ship.city").setCheckState(CheckState.UNCHECKED);
        unit.getCsvOptions().delimiter = ';';
        unit.getCsvOptions().includeHeader = false;

        // The writer is built from the reloaded unit, so the expected file can only come out if
        // toMap and fromMap kept the field tree and the CSV options.
        FileExportUnit reloaded = (FileExportUnit) ExportContext.fromMap(unit.toMap());
        Path file = dir.resolve("orders.csv");
        DocumentBase writer = reloaded.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory());
        new DocumentTransfer(reloaded.createReaders(provider, null, false, true).get(0).getSecond(), writer).run();

        // Columns are _id;item;qty. Row 1 ends in an empty qty after the last ';', and "ink, blue"
        // stays unquoted because ',' is no longer the delimiter.
        assertEquals(List.of("1;pen;", "2;ink, blue;5"), Files.readAllLines(file));
    }

    @Test
    void excelUnitWritesASheetWithTypedCells(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("orders.xls");
        FileExportUnit unit = (FileExportUnit) ExportContext.create(ExportFormat.EXCEL,
                new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        // The XLS format is set before the writer is created; WorkbookFactory then opens the file
        // by its content.
        unit.getExcelOptions().setExcelFormat(ExcelOptions.ExcelFormat.XLS);
        unit.scanFieldsIfMissing(provider);
        new DocumentTransfer(unit.createReaders(provider, null, false, true).get(0).getSecond(),
                unit.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory())).run();

        try (Workbook workbook = WorkbookFactory.create(file.toFile())) {
            Sheet sheet = workbook.getSheetAt(0);
            // Row 0 holds the header and rows 1 and 2 the documents. Column 2 is ship.city, and
            // column 3 is qty, read as the numeric cell 5.0.
            assertEquals("ship.city", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("Bern", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals(5.0, sheet.getRow(2).getCell(3).getNumericCellValue());
        }
    }

    @Test
    void sqlUnitWritesATableNamedAfterTheCollectionAndOneInsertPerDocument(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("orders.sql");
        // The helper returns the unit, so the table name it derived from the collection can be
        // checked.
        FileExportUnit unit = export(ExportFormat.SQL, file);

        String sql = Files.readString(file);
        assertEquals("orders", unit.getSqlOptions().tableName);
        assertTrue(sql.contains("CREATE TABLE"), sql);
        List<String> inserts = sql.lines().filter(line -> line.startsWith("INSERT INTO")).toList();
        assertEquals(2, inserts.size(), sql);
        // Text values are single-quoted and the embedded ship.city value 'Bern' appears in the
        // first insert. The second insert ends with qty as the bare number 5.
        assertTrue(inserts.get(0).contains("'pen'") && inserts.get(0).contains("'Bern'"), inserts.get(0));
        assertTrue(inserts.get(1).contains("'ink, blue'") && inserts.get(1).endsWith(", 5);"), inserts.get(1));
    }

    /** The table of an export of selected documents takes the collection's name (it took "1 selected document of shop.orders"). */
    @Test
    void sqlUnitOfSelectedDocumentsNamesTheTableAfterTheCollection(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("selected.sql");
        // The source is one selected document node for shop.orders rather than a collection item,
        // yet the table must still be named orders.
        FileExportUnit unit = (FileExportUnit) ExportContext.create(ExportFormat.SQL, new ExportListener(
                List.of(CommandBuilder.toRootNode(new Document("_id", 1).append("item", "pen"))), null, null, "shop", "orders"));
        unit.scanFieldsIfMissing(provider);
        new DocumentTransfer(unit.createReaders(provider, null, false, true).get(0).getSecond(),
                unit.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory())).run();

        assertTrue(Files.readString(file).contains("CREATE TABLE `orders`"), Files.readString(file));
    }

    /** A column of doubles, an integer and nulls is typed by its most frequent type but null (it was text, quoted). */
    @Test
    void sqlUnitTypesAMixedNumberColumnByItsMostFrequentTypeAndWritesNumbers(@TempDir Path dir) throws Exception {
        // Prices are two doubles (1.5, 20.25), one integer (4) and three nulls. With nulls not
        // counted, doubles lead 2 to 1, so the column is DOUBLE and the integer is written as 4.0.
        client.getDatabase("shop").getCollection("prices").insertMany(List.of(new Document("_id", 1).append("price", 1.5),
                new Document("_id", 2).append("price", 4), new Document("_id", 3).append("price", 20.25),
                new Document("_id", 4).append("price", null), new Document("_id", 5).append("price", null),
                new Document("_id", 6).append("price", null)));
        Path file = dir.resolve("prices.sql");
        FileExportUnit unit = (FileExportUnit) ExportContext.create(ExportFormat.SQL,
                new CollectionItem(UUID.randomUUID(), "shop", "prices"));
        unit.scanFieldsIfMissing(provider);
        new DocumentTransfer(unit.createReaders(provider, null, false, true).get(0).getSecond(),
                unit.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory())).run();

        String sql = Files.readString(file);
        assertTrue(sql.contains("`price` DOUBLE"), sql);
        // price is the last column, so the text from each insert's last comma is its price value,
        // with NULL for the three nulls.
        assertEquals(List.of(", 1.5);", ", 4.0);", ", 20.25);", ", NULL);", ", NULL);", ", NULL);"), sql.lines().filter(line -> line.startsWith("INSERT INTO"))
                .map(line -> line.substring(line.lastIndexOf(','))).toList(), sql);
    }

    /** An ObjectId _id is a text key, which MySQL takes only with a key length (the script did not run). */
    @Test
    void sqlUnitKeysAnObjectIdByAKeyLengthForMySql(@TempDir Path dir) throws Exception {
        // A single document whose _id is an ObjectId, so the key column is a text type.
        client.getDatabase("shop").getCollection("tickets").insertOne(new Document("_id", new ObjectId("5f1d7a3b2c4e6f8a9b0c1d2e")));
        Path file = dir.resolve("tickets.sql");
        FileExportUnit unit = (FileExportUnit) ExportContext.create(ExportFormat.SQL,
                new CollectionItem(UUID.randomUUID(), "shop", "tickets"));
        unit.scanFieldsIfMissing(provider);
        new DocumentTransfer(unit.createReaders(provider, null, false, true).get(0).getSecond(),
                unit.createFileWriter(new PathSource(FileSource.of(file)), new AppExportFactory())).run();

        String sql = Files.readString(file);
        // The check matches the exact generated text, including the newline and the four-space
        // indent, so any layout change to the script breaks it.
        assertTrue(sql.contains("`_id` LONGTEXT NOT NULL,\n    PRIMARY KEY (`_id`(255))"), sql);
    }
}
