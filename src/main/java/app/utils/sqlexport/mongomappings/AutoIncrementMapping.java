/*
 * Generates an integer key column for a self-mapped parent table and hands out successive values
 * for it during export. collectElements adds and registers an INT32 column on the parent's table
 * and keeps it in sequence, which createFieldMapping and readBound then use, so collectElements
 * must run before either. readBound takes the previous row held by the session for that table and
 * column and stores the next one back. toMap and fromMap persist the kind as AUTOMATIC together
 * with initialValue.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;
import app.veltavio.tosql.SqlValue;
import app.utils.document.DocNode;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlRow;
import t3.utils.sqlexport.sql.SqlTable;

public class AutoIncrementMapping extends PrimaryKeyMapping {
	public static final String TYPE_AUTOMATIC = "AUTOMATIC";
	
	private SqlColumn sequence;
	private int initialValue;
	
	public AutoIncrementMapping(AutoIncrementMapping mapping) {
		super(mapping);
		this.initialValue = mapping.initialValue;
	}
	
	public AutoIncrementMapping(int initialValue) {
		super();
		this.initialValue = initialValue;
	}
	
	public AutoIncrementMapping copy() {
		return new AutoIncrementMapping(this);
	}
	
	/**
	 * Null until collectElements has added the column.
	 */
	@Override
	public SqlColumn createFieldMapping() {
		return this.sequence;
	}	
	
	public int getInitialValue() {
		return this.initialValue;
	}
	
	public void setInitialValue(int value) {
		this.initialValue = value;
	}
	
	@Override
	protected void collectFields(List forms) {
	}
	
	@Override
	public void collectElements(List elementList) {
		// Nothing is added unless the mapping is bound and its parent maps its own table.
		if (this.isBound()) {
			Mapping parentMapping = (Mapping) this.getParentElement();	
			SqlTable table = parentMapping.getTable();
			
			if (parentMapping.isSelfMapped()) {
				this.sequence = table.addColumn(this.getKeyName(), SqlType.INT32, new SqlObject(SqlType.INT32));
				table.registerColumn(this.sequence);
			}
		}
	}
	
	@Override
	protected LoadResult readBound(SqlRecordSession session, DocNode scopes) {
		// The first value is the initial value, each later one is the previous value plus one.
		LoadResult lr = LoadResult.empty();		
		
		Mapping parentMapping = (Mapping) this.getParentElement();
		// When the parent is not self-mapped, an empty LoadResult is returned.
		if (parentMapping.isSelfMapped()) {
			SqlTable table = this.sequence.getTable();
			
			// Null when no value has been produced yet for this table, which starts the sequence
			// at initialValue; with initialValue 1, successive reads yield 1, 2, 3.
			SqlRow colVal = session.resolveResult(table, this.sequence);
			
			if (colVal == null) {
				colVal = SqlRow.of(Integer.valueOf(this.initialValue), this.sequence);
			} else {
				Number val = (Number) colVal.getValue().getValue();
				SqlValue newVal = new SqlValue(this.sequence.getSqlType(), Integer.valueOf(val.intValue() + 1));
				colVal = SqlRow.of(newVal, this.sequence);
			}
			
			// Storing the row back makes it the previous value for the next read.
			session.putResult(table, colVal, true);
			lr = LoadResult.of(colVal);
		}
		
		return lr;
	}
	
	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("type", TYPE_AUTOMATIC);
		map.put("initialValue", this.initialValue);
		
		return map;
	}
	
	public static AutoIncrementMapping fromMap(Mapping parent, Map map) {
		AutoIncrementMapping im = null;
		
		// A missing initialValue defaults to 0; a present one must be an Integer, or the cast
		// throws.
		if (map.containsKey("initialValue")) {
			im = new AutoIncrementMapping(((Integer) map.get("initialValue")).intValue());
		} else {
			im = new AutoIncrementMapping(0);
		}
		
		// Properties are loaded before the parent is attached.
		im.loadFromMap(map);
		im.setParentElement(parent);
		
		return im;
	}

	public PrimaryKeyMapping copyPrimaryKey() {
		return copy();
	}

	@Override
	public MappingElement copyElement() {
		return copy();
	}
}
