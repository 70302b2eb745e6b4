package app.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.ScriptSource;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * A node of the tree that maps the fields of a collection to SQL: it stands for one schema field
 * and holds the relationship ({@link Mapping}) that decides which table the field goes to. Groups
 * ({@link FieldMappingGroup}) hold the mappings of their child fields; the root of the tree holds
 * the script source and the SQL type profiles.
 */
public abstract class FieldMapping extends BindableMapping {
	private final SchemaField column;
	private Mapping relationship;
	private boolean ignored;

	public FieldMapping(SchemaField column) {
		this.column = column;
	}

	/**
	 * The copy gets its own copy of the relationship; it keeps the parent reference but is not one
	 * of the parent's children.
	 */
	public FieldMapping(FieldMapping other) {
		super(other);
		this.column = other.column;
		this.ignored = other.ignored;
		if (other.relationship != null) {
			this.relationship = (Mapping) other.relationship.copyElement();
			this.relationship.setParentElement(this);
		}
	}

	public abstract FieldMapping copy();

	@Override
	public MappingElement copyElement() {
		return copy();
	}

	public SchemaField getColumn() {
		return column;
	}

	/**
	 * The group this mapping is bound to; null at the root.
	 */
	public FieldMappingGroup getParent() {
		MappingElement parent = getParentElement();
		return parent instanceof FieldMappingGroup ? (FieldMappingGroup) parent : null;
	}

	public void setParentGroup(FieldMappingGroup group) {
		setParentElement(group);
	}

	/**
	 * The first binding gives the mapping an embedding relationship and its default settings.
	 */
	@Override
	protected void onBind() {
		if (relationship == null) {
			relationship = new EmbedMapping();
			relationship.setParentElement(this);
		}
		initFromOther(null);
	}

	/**
	 * The root is always bound; any other mapping while it is a child of a bound group.
	 */
	@Override
	public boolean isBound() {
		FieldMappingGroup parent = getParent();
		if (parent == null) {
			return getParentElement() == null;
		}
		return parent.isBound() && parent.containsChild(this);
	}

	/**
	 * The root of the mapping tree.
	 */
	@Override
	public FieldMapping getMappingNode() {
		FieldMappingGroup parent = getParent();
		return parent == null ? this : parent.getMappingNode();
	}

	/**
	 * Takes the settings of the mapping this one replaces, or the defaults when it is null or of
	 * another kind.
	 */
	protected abstract void initFromOther(FieldMapping mapping);

	public Mapping getRelationship() {
		return relationship;
	}

	/**
	 * The old relationship is released; the new one is bound to this mapping.
	 */
	public void setRelationship(Mapping value) {
		if (relationship == value) {
			return;
		}
		if (relationship != null) {
			relationship.setParentElement(null);
		}
		relationship = value;
		if (relationship != null) {
			relationship.setParentElement(this);
		}
		notifyChanged();
	}

	protected void applyTarget(Mapping target) {
		setRelationship(target);
	}

	public String getRelationshipName() {
		return relationship.getTableName();
	}

	public SqlTable getTable() {
		return relationship == null ? null : relationship.getTable();
	}

	public boolean isIgnored() {
		return ignored;
	}

	/** Leaves the mapping out of the export, or takes it in again. */
	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
		notifyChanged();
	}

	/** The script source of the tree, which its root holds. */
	public ScriptSource getScriptSource() {
		FieldMappingGroup parent = getParent();
		return parent == null ? null : parent.getScriptSource();
	}

	/** The SQL type profiles by SQL format, which the root of the tree holds. */
	public Map getOptions() {
		FieldMappingGroup parent = getParent();
		return parent == null ? null : parent.getOptions();
	}

	/** 1 for the root, one more for each level below. */
	public int getDepth() {
		FieldMappingGroup parent = getParent();
		return parent == null ? 1 : parent.getDepth() + 1;
	}

	/**
	 * The names from the root down to this mapping, joined with the separator.
	 */
	public String getQualifiedName(String separator) {
		return buildName(separator, null);
	}

	/**
	 * The names of the mappings below the ancestor down to this one, joined with the separator.
	 * When the ancestor is not on the path, the names from the root are used.
	 */
	public String buildName(String separator, FieldMapping ancestor) {
		List<String> names = new ArrayList<>();
		for (FieldMapping node = this; node != null && node != ancestor; node = node.getParent()) {
			names.add(node.getColumn().getName());
		}
		Collections.reverse(names);
		return String.join(separator, names);
	}

	/**
	 * Passes a change up to the root, which tells the listeners.
	 */
	public void propagateChange(FieldMapping source) {
		FieldMappingGroup parent = getParent();
		if (parent != null) {
			parent.propagateChange(source);
		}
	}

	protected void notifyChanged() {
		propagateChange(this);
	}

	/**
	 * Resolves the table of the relationship, then the columns of this mapping.
	 */
	@Override
	public void collectElements(List list) {
		if (ignored) {
			return;
		}
		if (relationship != null) {
			relationship.collectElements(list);
		}
		collectFields(list);
	}

	protected abstract void collectFields(List list);

	/**
	 * Writes the warnings about this mapping to the session's log.
	 */
	public void exportTo(SqlRecordSession session) {
		session.pushContext(this, null);
		try {
			emit(session);
		} finally {
			session.popContext();
		}
	}

	protected abstract void emit(SqlRecordSession session);

	/**
	 * Reads the value of the node; ignored and unbound mappings read nothing.
	 */
	@Override
	public LoadResult read(SqlRecordSession session, DocNode node) {
		if (ignored || !isBound()) {
			return LoadResult.empty();
		}
		session.pushContext(this, node);
		try {
			return readBound(session, node);
		} finally {
			session.popContext();
		}
	}

	/** What the relationship reads for the node: its keys and links. */
	protected LoadResult evaluateChild(SqlRecordSession session, DocNode node) {
		return relationship == null ? LoadResult.empty() : relationship.read(session, node);
	}

	protected boolean isNullValue(DocNode node) {
		return node == null || node.getType() == FieldType.NULL;
	}

	/**
	 * False, after a warning, when the value is not of the kind of the field (a document, an array
	 * or a single value), so the caller skips it.
	 */
	protected boolean warnAndSkip(SqlRecordSession session, DocNode node) {
		SchemaType expected = column.getType();
		if (expected == ScalarSchemaType.mixedType || expected == ScalarSchemaType.unknownType) {
			return true;
		}
		SchemaType actual = SchemaField.buildType(column, node, false, false);
		if ((expected instanceof FieldContainerSchema) == (actual instanceof FieldContainerSchema)
				&& (expected instanceof ArraySchema) == (actual instanceof ArraySchema)) {
			return true;
		}
		session.getLog().warn("Value has unexpected type '" + node.getType() + "'. Skipping it.");
		return false;
	}

	@Override
	protected Map toMap() {
		Map map = new HashMap();
		map.put("fieldName", column.getName());
		map.put("ignored", ignored);
		if (relationship != null) {
			map.put("relationship", relationship.toMap());
		}
		return map;
	}

	@Override
	protected void loadFromMap(Map map) {
		ignored = Boolean.TRUE.equals(map.get("ignored"));
		Map relationshipMap = (Map) map.get("relationship");
		if (relationshipMap != null) {
			Mapping loaded = MappingBase.create(this, relationshipMap);
			if (relationship != null && relationship != loaded) {
				relationship.setParentElement(null);
			}
			relationship = loaded;
		}
	}

	/**
	 * The schema field of the parent's definitions that the map names; null when the field is no
	 * longer in the schema.
	 */
	public static SchemaField columnFromMap(FieldMappingGroup parent, Map map) {
		String name = (String) map.get("fieldName");
		for (Object definition : parent.getDefinitions()) {
			SchemaField field = (SchemaField) definition;
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Restores a child mapping of the group; null when its field is no longer in the schema.
	 */
	public static FieldMapping mappingFromMap(FieldMappingGroup parent, Map map) {
		if (columnFromMap(parent, map) == null) {
			return null;
		}
		switch (MongoMappingType.valueOf((String) map.get("type"))) {
			case OBJECT:
				return ObjectMapping.fromMap(parent, map);
			case ARRAY_ELEMENTS_TO_COLUMNS:
				return ArrayColumnsMapping.load(parent, map);
			case ARRAY_ELEMENTS_TO_ROWS:
				return ArrayRowsMapping.load(parent, map);
			default:
				return ValueMapping.fromMap(parent, map);
		}
	}

	/**
	 * A new mapping for the field: documents map to tables, arrays to rows, other values to
	 * columns.
	 */
	public static FieldMapping forColumn(SchemaField column) {
		if (column.getType() instanceof FieldContainerSchema) {
			return new ObjectMapping(column);
		}
		if (column.getType() instanceof ArraySchema) {
			return new ArrayRowsMapping(column);
		}
		return new ValueMapping(column);
	}

	/**
	 * Gives a document or array mapping the relationship the storage mode asks for. Values stay
	 * embedded. The rows of an array always link on the child, since neither the parent's row nor
	 * one foreign key in it can hold several rows.
	 */
	public static void applyEmbedMode(FieldMapping mapping, ObjectStorageMode mode) {
		if (!(mapping instanceof FieldMappingGroup)) {
			return;
		}
		Mapping relationship;
		switch (mapping instanceof ArrayRowsMapping ? ObjectStorageMode.LINK_OBJECTS_ON_CHILD : mode) {
			case LINK_OBJECTS_ON_CHILD:
				relationship = new ChildLinkMapping();
				break;
			case LINK_OBJECTS_ON_PARENT:
				relationship = new ParentLinkMapping();
				break;
			default:
				relationship = new EmbedMapping();
		}
		mapping.setRelationship(relationship);
	}
}
