package app.utils.sqlexport.mongomappings;

import java.util.List;

import org.bson.types.Binary;

import app.utils.document.DocNode;
import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import t3.utils.format.DocumentFormatter;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;

/**
 * Maps a field's value to one column of the table its relationship decides.
 */
public abstract class AbstractObjectMapping extends RecordMapping {
	private SqlColumn targetColumn;

	public AbstractObjectMapping(SchemaField column) {
		super(column);
	}

	public AbstractObjectMapping(AbstractObjectMapping other) {
		super(other);
	}

	/**
	 * Null until collectElements has added the column.
	 */
	public SqlColumn getTargetColumn() {
		return targetColumn;
	}

	@Override
	public SqlColumn getSqlColumn() {
		return targetColumn;
	}

	@Override
	protected void collectFields(List list) {
		refreshColumnName();
		ExportBinding binding = getTypeObject();
		targetColumn = getTable().addColumn(getColumnName(), binding.getObject().getSqlType(), binding.getObject());
	}

	public boolean hasRecord(SqlRecordSession session, DocNode node) {
		return !isNullValue(node);
	}

	/**
	 * The node's value as the SQL type; a binary value is its bytes. Mixed and unknown fields, and
	 * documents or arrays, are written as JSON text.
	 */
	public SqlValue readValue(SqlRecordSession session, DocNode node, SqlType type) {
		if (isNullValue(node)) {
			return new SqlValue(type, null);
		}
		if (getColumn().getType() == ScalarSchemaType.mixedType || getColumn().getType() == ScalarSchemaType.unknownType
				|| node.isContainer()) {
			return new SqlValue(type, new DocumentFormatter().format(node));
		}
		Object value = node.getValue();
		return new SqlValue(type, value instanceof Binary ? ((Binary) value).getData() : value);
	}

	@Override
	protected LoadResult readBound(SqlRecordSession session, DocNode node) {
		LoadResult result = evaluateChild(session, node);
		if (targetColumn == null) {
			return result;
		}
		return result.combine(LoadResult.of(SqlRow.of(readValue(session, node, targetColumn.getSqlType()), targetColumn)));
	}
}
