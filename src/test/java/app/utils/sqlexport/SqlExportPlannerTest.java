/*
 * Checks the create, alter, insert and drop statements SqlExportPlanner produces from a mapped
 * document. The plan helper parses JSON and builds a root mapping over the shared PostgreSQL
 * script source. It resolves the tables with collectElements, reads the document into the rows
 * field, and only then creates the planner on that same source. Tests call the build methods and
 * compare trimmed SQL text. The last test skips mappings and builds a self-referencing table and
 * its rows by hand.
 */
package app.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.ObjectMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.mongomappings.RelationMapping;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.schema.SchemaField;
import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;
import convert.veltavio.SqlFormat;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * The SQL script of a migration to SQL: the statements planned for the tables the mappings made
 * and the rows they read.
 */
class SqlExportPlannerTest {

	/**
	 * Each test instance has one script source: plan and the hand-built table test both register
	 * tables in it.
	 */
	private final ScriptSource source = new ScriptSource(new ExportProfile(SqlFormat.POSTGRE));
	/**
	 * Rows read by the latest plan call, passed on to buildInserts.
	 */
	private LoadResult rows;

	private SqlExportPlanner plan(String json, ObjectStorageMode mode) throws Exception {
		RootNode doc = new JsonParser().parse(json, false);
		Map<SqlFormat, ExportProfile> profiles = new HashMap<>();
		SqlFormat.availableMigrationExportFormats().forEach(f -> profiles.put(f, new ExportProfile(f)));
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
		root.setRelationship(new RelationMapping());
		root.handleEvent(mode);
		// Resolves the mapping's tables and columns into the source before the document is read.
		root.collectElements(new ArrayList<>());
		rows = root.read(new SqlRecordSession("orders", new HashMap<>()), doc);
		return new SqlExportPlanner(source);
	}

	private static List<String> sql(List statements) {
		// The raw list is cast to PlannedStatement, and each statement is rendered and trimmed so
		// surrounding whitespace doesn't affect the comparison.
		return ((List<PlannedStatement>) statements).stream().map(s -> s.getStatement().toSqlString().trim())
				.collect(Collectors.toList());
	}

	@Test
	void scriptCreatesTheTablesLinksThemAndInsertsReferencedRowsFirst() throws Exception {
		SqlExportPlanner planner = plan("{\"name\": \"a\", \"address\": {\"city\": \"X\"}, \"tags\": [\"t1\", \"t2\"]}",
				ObjectStorageMode.LINK_OBJECTS_ON_PARENT);

		// Three tables are expected: orders, orders_address and orders_tags.
		List<String> create = sql(planner.buildCreateTables());
		assertEquals(3, create.size());
		// Only the start of the CREATE is checked. The address_fk column is declared here, but its
		// constraint comes later as an ALTER.
		assertTrue(create.get(0).startsWith("CREATE TABLE \"orders\" (\n    \"ID\" INTEGER NOT NULL,\n    \"name\" TEXT,\n    \"address_fk\" INTEGER,"));
		assertEquals(List.of(
				"ALTER TABLE \"orders\" ADD CONSTRAINT \"FK_orders_orders_address\" FOREIGN KEY (\"address_fk\") REFERENCES \"orders_address\" (\"ID\");",
				"ALTER TABLE \"orders_tags\" ADD CONSTRAINT \"FK_orders_tags_orders\" FOREIGN KEY (\"orders_fk\") REFERENCES \"orders\" (\"ID\");"),
				sql(planner.buildAlterTables()));
		// orders_address is inserted before orders because orders.address_fk refers to it. The tag
		// rows, whose orders_fk refers to orders, follow it.
		assertEquals(List.of(
				"INSERT INTO \"orders_address\" (\"ID\", \"city\") VALUES (2, 'X');",
				"INSERT INTO \"orders\" (\"ID\", \"name\", \"address_fk\") VALUES (1, 'a', 2);",
				"INSERT INTO \"orders_tags\" (\"ID\", \"orders_fk\", \"INDEX\", \"String\") VALUES (2, 1, 0, 't1');",
				"INSERT INTO \"orders_tags\" (\"ID\", \"orders_fk\", \"INDEX\", \"String\") VALUES (3, 1, 1, 't2');"),
				sql(planner.buildInserts(rows)));
	}

	@Test
	void referencingTablesAreDroppedFirstAndReferencedOnesCanBeKept() throws Exception {
		SqlExportPlanner planner = plan("{\"name\": \"a\", \"tags\": [1]}", ObjectStorageMode.EMBED_OBJECTS);
		// The create statements are built first, though only the drop statements are checked.
		planner.buildCreateTables();

		// With false, every table is dropped, the referencing child before the table it refers to.
		assertEquals(List.of("DROP TABLE IF EXISTS \"orders_tags\";", "DROP TABLE IF EXISTS \"orders\";"),
				sql(planner.buildDropTables(false)));
		// "orders" is referenced by "orders_tags", so only the child's statement is left
		assertEquals(List.of("DROP TABLE IF EXISTS \"orders_tags\";"), sql(planner.buildDropTables(true)));
	}

	/** Two employees who are each other's manager: each row is inserted once. */
	@Test
	void rowsThatReferenceEachOtherAreEachInsertedOnce() {
		SqlTable employees = source.findTable("employees");
		SqlColumn id = employees.addColumn("ID", SqlType.INT32, new SqlObject(SqlType.INT32));
		employees.registerColumn(id);
		// manager_fk refers to its own table, so rows can point at each other.
		SqlColumn manager = employees.addColumn("manager_fk", employees, new SqlObject(SqlType.INT32));
		// Each combine pairs an ID with a manager_fk value, and append adds the second such row:
		// employee 1 is managed by 2, and employee 2 is managed by 1.
		LoadResult pair = LoadResult.of(SqlRow.of(1, id)).combine(LoadResult.of(SqlRow.of(2, manager)))
				.append(LoadResult.of(SqlRow.of(2, id)).combine(LoadResult.of(SqlRow.of(1, manager))));

		// Neither order satisfies both keys up front, and each row is expected exactly once, with
		// employee 2 first.
		assertEquals(List.of(
				"INSERT INTO \"employees\" (\"ID\", \"manager_fk\") VALUES (2, 1);",
				"INSERT INTO \"employees\" (\"ID\", \"manager_fk\") VALUES (1, 2);"),
				sql(new SqlExportPlanner(source).buildInserts(pair)));
	}
}
