/*
 * Drives a SqlScriptSink end to end for a one-table mapping. Each export call parses a JSON
 * document and builds a root mapping that embeds nested objects and drops the table first. It then
 * opens, writes, finishes and closes the sink in that order. The same script path is exported
 * twice, first as a new operation and then as a continuation, and the script's statement lines are
 * compared after each run. The helper also checks the revert statements, the session that passes
 * them on, and the sink's retry settings.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.DropOption;
import app.utils.sqlexport.mongomappings.ObjectMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.mongomappings.RelationMapping;
import app.utils.sqlexport.schema.SchemaField;
import convert.veltavio.SqlFormat;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * Migration to a SQL script file: a new run writes the tables and the rows, a run that goes on
 * with an earlier one appends its rows.
 */
class FileExportSourceTest {

	/**
	 * JUnit makes a fresh directory for each test, and both the script and the log file live in
	 * it.
	 */
	@TempDir
	Path dir;

	/**
	 * This listener ignores insert and failure counts, because the test reads the script instead
	 * of progress.
	 */
	private static final ProgressListener NO_PROGRESS = new ProgressListener() {
		@Override
		public void onInserts(int count) {
		}

		@Override
		public void onFailures(int count) {
		}
	};

	private void export(Path script, boolean newOp, String json) throws Exception {
		RootNode doc = new JsonParser().parse(json, false);
		// The script is built for SqlFormat.POSTGRE, and the expected statements below quote
		// identifiers with double quotes.
		ScriptSource source = new ScriptSource(new ExportProfile(SqlFormat.POSTGRE));
		Map<SqlFormat, ExportProfile> profiles = new HashMap<>();
		// Every format offered for migration export gets a default profile, and getOptions below
		// returns this map.
		SqlFormat.availableMigrationExportFormats().forEach(f -> profiles.put(f, new ExportProfile(f)));
		// The anonymous subclass hands this test's script source and profile map to the mapping.
		ObjectMapping root = new ObjectMapping(new SchemaField(null, "orders", SchemaField.buildType(null, doc, true, true))) {
			@Override
			public ScriptSource getScriptSource() {
				return source;
			}

			@Override
			public Map getOptions() {
				return profiles;
			}
		};
		RelationMapping table = new RelationMapping();
		table.setDropMode(DropOption.DROP);
		root.setRelationship(table);
		// Embedding nested objects keeps the export to the single orders table.
		root.handleEvent(ObjectStorageMode.EMBED_OBJECTS);
		// The newOp flag separates a new run from a continuation, and the orders.log file is
		// checked at the end of the test.
		SqlScriptSink sink = new SqlScriptSink(script.toString(), root, dir.resolve("orders.log").toFile(), newOp,
				new HashMap<>());
		sink.open();
		sink.write(doc, NO_PROGRESS);
		sink.finish(NO_PROGRESS);
		sink.close();
		// Both new and continuing runs must expect only the one DROP statement for orders as their
		// revert.
		assertEquals(List.of("DROP TABLE IF EXISTS \"orders\";\n"), sink.getRevertStatements());
		// The run's revert statements reach the migration tab through its session; its statistics
		// count the documents and the statements written.
		assertEquals(sink.getRevertStatements(), new MigrationSession(null, sink, null).get());
		assertEquals(1, sink.getBindings().getMaxRetries());
		// A new run is expected to report an interval of 3 and a continuing run 1, with one retry
		// in both cases.
		assertEquals(newOp ? 3 : 1, sink.getBindings().getInterval());
	}

	private static List<String> statements(Path script) throws Exception {
		// Lines that start with a space or ')' are the column lines and closing parenthesis of
		// CREATE TABLE. Dropping them leaves one line per statement.
		return Files.readAllLines(script).stream().filter(l -> !l.startsWith(" ") && !l.startsWith(")"))
				.collect(Collectors.toList());
	}

	@Test
	void aNewRunWritesTheTablesThenTheRowsAndALaterRunAppendsRows() throws Exception {
		Path script = dir.resolve("orders.sql");
		export(script, true, "{\"name\": \"a\"}");
		assertEquals(List.of("DROP TABLE IF EXISTS \"orders\";", "CREATE TABLE \"orders\" (",
				"INSERT INTO \"orders\" (\"ID\", \"name\") VALUES (1, 'a');"), statements(script));

		// The continuing run adds only its INSERT after the first run's lines. Each call builds a
		// fresh mapping, and the second row is expected with ID 1 again.
		export(script, false, "{\"name\": \"b\"}");
		assertEquals(List.of("DROP TABLE IF EXISTS \"orders\";", "CREATE TABLE \"orders\" (",
				"INSERT INTO \"orders\" (\"ID\", \"name\") VALUES (1, 'a');",
				"INSERT INTO \"orders\" (\"ID\", \"name\") VALUES (1, 'b');"), statements(script));
		// The log file is expected to be empty after both runs.
		assertEquals(0, new File(dir.resolve("orders.log").toString()).length());
	}
}
