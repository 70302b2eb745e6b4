/*
 * Builds mapping trees from sample JSON through the Root subclass, which owns a MySQL script
 * source and one profile per migration format. It checks table columns, rows read, saved and
 * restored mappings, name validation, key fallback and type bindings. The map helper sets the
 * storage mode with handleEvent and resolves tables with collectElements. Reading goes through a
 * SqlRecordSession, and the columns and value helpers flatten the script source and a LoadResult
 * into plain names and values for the assertions.
 */
package app.utils.sqlexport.mongomappings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.document.RootNode;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import convert.veltavio.SqlFormat;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Mapping a collection to SQL tables: the mappings made from the collection's schema, the tables
 * they resolve and the rows they read from a document.
 */
class MongoToSqlMappingTest {

	/** Root of a mapping tree, holding the script source and the type profiles. */
	static class Root extends ObjectMapping {
		final ScriptSource source = new ScriptSource(new ExportProfile(SqlFormat.MYSQL));
		final Map<SqlFormat, ExportProfile> profiles = new HashMap<>();

		Root(SchemaField field) {
			super(field);
			for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
				profiles.put(format, new ExportProfile(format));
			}
			setRelationship(new RelationMapping());
		}

		@Override
		public ScriptSource getScriptSource() {
			return source;
		}

		@Override
		public Map getOptions() {
			return profiles;
		}
	}

	private static RootNode parse(String json) throws Exception {
		return new JsonParser().parse(json, false);
	}

	private static Root map(RootNode sample, ObjectStorageMode mode) {
		Root root = new Root(new SchemaField(null, "orders", SchemaField.buildType(null, sample, true, true)));
		root.handleEvent(mode);
		root.collectElements(new ArrayList<>());
		return root;
	}

	private static Map<String, List<String>> columns(Root root) {
		// Maps each table name to its column names in order. Collectors.toMap throws if two tables
		// share a name.
		return root.source.getTables().stream().collect(Collectors.toMap(SqlTable::getName,
				t -> t.getColumns().stream().map(SqlColumn::getName).collect(Collectors.toList())));
	}

	private static Object value(LoadResult result, SqlTable table, String column, int row) {
		// Takes the given row of the table in the result and its map from column to value.
		Map<SqlColumn, SqlRow> values = result.getTableMappings().get(table).getNodes().get(row).getColumnValues();
		// Finds the column by name, and get() throws if that row has no value for it. The getValue
		// chain unwraps the map entry's SqlRow down to the plain value.
		return values.entrySet().stream().filter(e -> e.getKey().getName().equals(column))
				.findFirst().get().getValue().getValue().getValue();
	}

	@Test
	void linksNestedDocumentsAndArraysToTheParentRow() throws Exception {
		RootNode doc = parse("{\"_id\": 7, \"name\": \"a\", \"address\": {\"city\": \"X\"}, \"tags\": [\"t1\", \"t2\"]}");
		Root root = map(doc, ObjectStorageMode.LINK_OBJECTS_ON_CHILD);

		Map<String, List<String>> columns = columns(root);
		// Each table gets a generated ID column first, and the document's own _id stays an
		// ordinary column.
		assertEquals(List.of("ID", "_id", "name"), columns.get("orders"));
		// Linking on the child puts a parent key named orders_fk in each child table. Array tables
		// also get an INDEX column and a value column named after the element type, here String.
		assertEquals(List.of("ID", "orders_fk", "city"), columns.get("orders_address"));
		assertEquals(List.of("ID", "orders_fk", "INDEX", "String"), columns.get("orders_tags"));

		SqlRecordSession session = new SqlRecordSession("orders", new HashMap<>());
		LoadResult result = root.read(session, doc);
		SqlTable orders = root.source.findTable("orders");
		SqlTable tags = root.source.findTable("orders_tags");
		// One entry per table is expected: orders, orders_address and orders_tags.
		assertEquals(3, result.getTableMappings().size());
		Object key = value(result, orders, "ID", 0);
		assertEquals(7, value(result, orders, "_id", 0));
		assertEquals(key, value(result, root.source.findTable("orders_address"), "orders_fk", 0));
		// Row 1 of tags is the second element, t2, with INDEX 1 and the same parent key.
		assertEquals(key, value(result, tags, "orders_fk", 1));
		assertEquals("t2", value(result, tags, "String", 1));
		assertEquals(1, value(result, tags, "INDEX", 1));

		// the keys go on counting from document to document
		LoadResult next = root.read(session, doc);
		// Reading the same document again with the same root and session gives the next key, e.g.
		// a first ID of 1 gives 2 here.
		assertEquals(((Number) key).intValue() + 1, value(next, orders, "ID", 0));
	}

	@Test
	void embeddingPutsNestedFieldsIntoTheParentTable() throws Exception {
		RootNode doc = parse("{\"name\": \"a\", \"address\": {\"city\": \"X\"}}");
		Root root = map(doc, ObjectStorageMode.EMBED_OBJECTS);

		// Embedded fields are named parent_child, so address.city becomes the address_city column,
		// and address gets no table.
		assertEquals(Map.of("orders", List.of("ID", "name", "address_city")), columns(root));
		LoadResult result = root.read(new SqlRecordSession("orders", new HashMap<>()), doc);
		assertEquals("X", value(result, root.source.findTable("orders"), "address_city", 0));
	}

	@Test
	void arrayElementsOfAnUnmappedTypeAreSkippedButKeepTheirIndex() throws Exception {
		// The mapping comes from a sample with only string tags, so the number 5 in the document
		// read below has no mapped type.
		Root root = map(parse("{\"tags\": [\"a\"]}"), ObjectStorageMode.LINK_OBJECTS_ON_CHILD);

		SqlRecordSession session = new SqlRecordSession("orders", new HashMap<>());
		LoadResult result = root.read(session, parse("{\"tags\": [\"a\", 5, \"b\"]}"));
		SqlTable tags = root.source.findTable("orders_tags");
		// The skipped 5 still uses index 1, so b is stored with INDEX 2 as the second row, and the
		// skip is logged as one warning.
		assertEquals(0, value(result, tags, "INDEX", 0));
		assertEquals(2, value(result, tags, "INDEX", 1));
		assertEquals("b", value(result, tags, "String", 1));
		assertEquals(1, session.getLog().getWarningCount());
	}

	@Test
	void savedMappingResolvesTheSameTables() throws Exception {
		RootNode doc = parse("{\"name\": \"a\", \"address\": {\"city\": \"X\"}, \"tags\": [1]}");
		Root root = map(doc, ObjectStorageMode.LINK_OBJECTS_ON_PARENT);

		// The restored root is built on the same column, and loadFromMap applies the saved
		// settings before the tables are resolved.
		Root restored = new Root(root.getColumn());
		restored.loadFromMap(root.toMap());
		restored.collectElements(new ArrayList<>());

		assertEquals(columns(root), columns(restored));
		// LINK_OBJECTS_ON_PARENT is expected to come back as a ParentLinkMapping on the nested
		// address mapping.
		assertTrue(restored.getChildByName("address").getRelationship() instanceof ParentLinkMapping);
	}

	@Test
	void childNamesMustBeValidAndUnique() throws Exception {
		Root root = map(parse("{\"name\": \"a\"}"), ObjectStorageMode.EMBED_OBJECTS);
		MappingValidator validator = root.getValidator();
		FieldMapping name = root.getChildByName("name");

		// validate takes the mapping being renamed (null for a new one) and the candidate. Here $x
		// is rejected, and an existing name is a duplicate unless it belongs to the mapping
		// itself.
		assertSame(MappingValidator.INVALID_NAME, validator.validate(null, field("$x")));
		assertSame(MappingValidator.DUPLICATE_NAME, validator.validate(null, field("name")));
		assertSame(MappingValidator.OK, validator.validate(name, field("name")));
		assertSame(MappingValidator.OK, validator.validate(null, field("other")));
	}

	@Test
	void removingTheReferencedKeyFieldFallsBackToAnAutomaticKey() throws Exception {
		Root root = map(parse("{\"_id\": 1, \"name\": \"a\"}"), ObjectStorageMode.EMBED_OBJECTS);
		FieldMapping id = root.getChildByName("_id");
		// The key strategy refers to the _id mapping by both name and object.
		root.getRelationship().setPrimaryKeyStrategy(new ReferenceMapping("_id", id));

		// Removing the referenced field must also replace the key strategy, leaving an automatic
		// key.
		assertTrue(root.removeChild(id));

		assertTrue(root.getRelationship().getPrimaryKeyStrategy() instanceof AutoIncrementMapping);
		assertNull(root.getChildByName("_id"));
		assertNotNull(root.getChildByName("name"));
	}

	@Test
	void aTypeChosenOnAMappingSavedWithoutBindingsSurvivesTheNextProfiles() throws Exception {
		Root root = map(parse("{\"name\": \"a\"}"), ObjectStorageMode.EMBED_OBJECTS);
		// Removing typeObjects from each saved field mapping gives a saved mapping without
		// bindings.
		Map saved = root.toMap();
		((List<Map>) saved.get("fieldMappings")).forEach(m -> m.remove("typeObjects"));
		Root restored = new Root(root.getColumn());
		restored.loadFromMap(saved);
		TypedFieldMapping name = (TypedFieldMapping) restored.getChildByName("name");
		// With no saved binding, applying the profiles gives the field a type object that the next
		// lines can read.
		name.applyProperties(restored.profiles);
		restored.collectElements(new ArrayList<>());
		// Any MySQL binding other than the current one stands for the user's choice.
		ExportBinding chosen = restored.profiles.get(SqlFormat.MYSQL).getAllObjects().stream()
				.filter(b -> !b.getIdentifier().equals(name.getTypeObject().getIdentifier())).findFirst().get();
		name.setTypeObject(chosen);

		// Applying the profiles again must keep that choice and not reset it.
		name.applyProperties(restored.profiles);

		assertEquals(chosen.getIdentifier(), name.getTypeObject().getIdentifier());
	}

	private static FieldMapping field(String name) {
		// A plain string field wrapped as a mapping, used as the candidate passed to validate.
		return FieldMapping.forColumn(new SchemaField(null, name, ScalarSchemaType.stringType));
	}
}
