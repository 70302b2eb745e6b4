package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

/**
 * Gives the field a table of its own that links to the parent table by a foreign key column in
 * this table, pointing at the parent's primary key. Serialized with type LINK_ON_CHILD.
 */
public class ChildLinkMapping extends MappingBase implements EmbedTarget {

	/**
	 * Name of the foreign key column in this table.
	 */
	private String foreignKeyName;
	private SqlColumn foreignKeyColumn;

	public ChildLinkMapping() {
	}

	/**
	 * foreignKeyColumn is not copied; collectElements sets it again.
	 */
	public ChildLinkMapping(ChildLinkMapping other) {
		super(other);
		this.foreignKeyName = other.foreignKeyName;
	}

	public ChildLinkMapping copy() {
		return new ChildLinkMapping(this);
	}

	@Override
	public boolean isSelfMapped() {
		return true;
	}

	@Override
	protected void onBind() {
		super.onBind();
		this.foreignKeyName = defaultForeignKeyName();
	}

	public String getForeignKeyName() {
		return foreignKeyName;
	}

	public void setForeignKeyName(String name) {
		// A null or blank name falls back to the default.
		if (StringUtils.isBlank(name)) {
			name = defaultForeignKeyName();
		}
		this.foreignKeyName = name;
	}

	/**
	 * The parent field's name with "_fk": "order_fk" for the items of "order".
	 */
	protected String defaultForeignKeyName() {
		FieldMapping node = (FieldMapping) getParentElement();
		String prefix = "";
		if (node != null && node.getParent() != null) {
			prefix = node.getParent().getColumn().getName();
		}
		return prefix + "_fk";
	}

	public SqlColumn getForeignKeyColumn() {
		return foreignKeyColumn;
	}

	@Override
	public void collectElements(List list) {
		if (!isBound()) {
			return;
		}
		SqlTable table = resolveTable(list);
		SqlTable parentTable = getParentTable();
		if (table == null || parentTable == null || parentTable.getPrimaryKeyColumn() == null) {
			return;
		}
		foreignKeyColumn = table.addColumn(foreignKeyName, parentTable,
				parentTable.getPrimaryKeyColumn().toObject());
	}

	/**
	 * The keys of this row, and the parent row's key (which the parent stored in the session when
	 * it was read) in the foreign key column.
	 */
	@Override
	protected LoadResult readBound(SqlRecordSession session, DocNode node) {
		LoadResult result = readDefault(session, node);
		SqlTable parentTable = getParentTable();
		if (parentTable == null || foreignKeyColumn == null) {
			return result;
		}
		SqlRow parentKey = session.resolveResult(parentTable, foreignKeyColumn);
		if (parentKey == null) {
			session.getLog().error("Missing primary key value for table '" + parentTable.getName() + "'.");
			return result;
		}
		return result.combine(LoadResult.of(SqlRow.of(parentKey.getValue(), foreignKeyColumn)));
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("type", RelationshipType.LINK_ON_CHILD.name());
		map.put("requestedForeignKeyName", foreignKeyName);
		return map;
	}

	@Override
	protected void loadFromMap(Map map) {
		super.loadFromMap(map);
		this.foreignKeyName = (String) map.get("requestedForeignKeyName");
	}

	public static ChildLinkMapping fromMap(FieldMapping parent, Map map) {
		return (ChildLinkMapping) bind(parent, new ChildLinkMapping(), map);
	}

	@Override
	public MappingElement copyElement() {
		return copy();
	}
}
