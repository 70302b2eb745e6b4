/*
 * Contract for relationship mappings: table naming or inheritance of a table from an ancestor
 * field mapping, a primary key strategy, key collection, reading a document section and map
 * serialization.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlTable;
import java.util.List;
import java.util.Map;

public interface Mapping extends MappingElement {

	Mapping unwrap();

	void setTableName(String tableName);

	String getTableName();

	void setParentMapping(FieldMapping parent);

	FieldMapping getInheritFromMapping();

	FieldMapping getTableOwner();

	SqlTable getTable();

	/**
	 * Tells if relationship determines its own table.
	 */
	boolean isSelfMapped();

	PrimaryKeyMapping getPrimaryKeyStrategy();

	void setPrimaryKeyStrategy(PrimaryKeyMapping strategy);

	List getCandidates();

	void collectKeys(List list);

	LoadResult read(SqlRecordSession sqlSession, DocNode section);

	Map toMap();

	/**
	 * Null gives the empty string; for example, relationship "items" with qualified name
	 * "order.items" gives "items (from order.items)".
	 */
	public static String describe(FieldMapping mapping) {
		if (mapping == null)
			return "";
		return mapping.getRelationshipName() + " (from " + mapping.getQualifiedName(".") + ")";
	}

	/**
	 * Copying an element yields whatever unwrap returns.
	 */
	@Override
	default public MappingElement copyElement() {
		return unwrap();
	}
}
