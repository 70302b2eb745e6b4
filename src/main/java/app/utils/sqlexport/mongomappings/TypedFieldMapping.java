package app.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.ExportProfile;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import app.veltavio.tosql.SqlType;
import convert.veltavio.SqlFormat;
import t3.utils.sqlexport.sql.SqlColumn;

/**
 * Field mapping that holds a column name and one export binding per SQL format. Reads and writes
 * go through the binding for the database's current format.
 */
public abstract class TypedFieldMapping extends FieldMapping {
	private String columnName;
	private Map typeObjects;
	private SqlType requestedColumnType;
	private FieldMapping sourceMapping;
	private boolean legacyFormat;
	
	/**
	 * The type-object map is copied, so each mapping has its own. legacyFormat is not
	 * carried over.
	 */
	protected void copyFrom(TypedFieldMapping mapping) {
		this.columnName = mapping.columnName;
		this.requestedColumnType = mapping.requestedColumnType;
		this.typeObjects = mapping.typeObjects == null ? null : new HashMap(mapping.typeObjects);
		this.sourceMapping = mapping.sourceMapping;
	}
	
	public TypedFieldMapping(SchemaField column) {
		super(column);
		this.legacyFormat = false;
	}

	public TypedFieldMapping(TypedFieldMapping value) {
		super(value);
		this.legacyFormat = false;
		this.copyFrom(value);
	}
	
	@Override
	public void initFromOther(FieldMapping mapping) {		
		if (mapping instanceof TypedFieldMapping) {
			this.copyFrom((TypedFieldMapping) mapping);
		} else {
			// Without a typed source, a default binding is built for every export format.
			// getOptions() must hold a profile for each format in
			// availableMigrationExportFormats().
			this.columnName = buildColumnName();
			this.typeObjects = new HashMap();
			this.requestedColumnType = this.getRecommendedSqlType();
			
			// Initialize with default entries
			Map options = getOptions();
			List<SqlFormat> formats = SqlFormat.availableMigrationExportFormats();
			
			for(SqlFormat nextFormat : formats)
				this.typeObjects.put(nextFormat, ((ExportProfile) options.get(nextFormat)).getDefaultObject(this.requestedColumnType));
			
			// Records the current table owner so refreshColumnName can tell when it changes.
			this.captureParent();
		}
	}
	
	@Override
	public void applyProperties(Map map) {
		// Set by loadFromMap when no "typeObjects" entry was stored. All bindings are rebuilt from
		// the profiles, so the profile must offer at least one default object.
		if (this.legacyFormat) {
			this.typeObjects = new HashMap();
			Set<Map.Entry<SqlFormat, ExportProfile>> set = map.entrySet();
			for(Map.Entry<SqlFormat, ExportProfile> next : set) {
				// If constructed without setting a type, use inst profile default otherwise use binding for this type.
				SqlFormat format = next.getKey();
				ExportProfile profile = next.getValue();
				
				if (this.requestedColumnType != null) 
					this.typeObjects.put(format, profile.getDefaultObject(this.requestedColumnType));
				else 
					this.typeObjects.put(format, profile.getDefaultObjects().get(0));
				 
			}
			this.legacyFormat = false;
		}	 else {
			Set<Map.Entry<SqlFormat, ExportProfile>> set = map.entrySet();
			
			for(Map.Entry<SqlFormat, ExportProfile> next : set) {
				// Fall back to the default object when no binding is stored for this format.
				SqlFormat format = next.getKey();
				ExportProfile profile = next.getValue();
				
				// Stored bindings are kept only if the profile still has one with the same
				// identifier. That binding is then swapped for the profile's own instance.
				ExportBinding binding = (ExportBinding) this.typeObjects.get(format);
				
				if (binding == null) {
					binding = ((ExportProfile) map.get(format)).getDefaultObject(this.getRecommendedSqlType());
					this.typeObjects.put(format, binding);
				}
				
				// If we have multiple types, we don't get the exact same transient object from the profile we
				// need to find the one the user selected and assume that same type exists in the new Profile.
				boolean found = false;
				for(ExportBinding nextBinding : profile.getAllObjects()) {
					if (binding.getIdentifier().equals(nextBinding.getIdentifier())) {
						found = true;
						// replace(key, old, new) only swaps when the current value is this
						// binding, which holds because it was just read or put.
						this.typeObjects.replace(format, binding, nextBinding);
						break;
					}
				}
				
				if (! found) {
					// Unknown type: reset the column to the default object for the recommended type.
					this.typeObjects.replace(format, binding, ((ExportProfile) map.get(format)).getDefaultObject(this.getRecommendedSqlType()));
				}
			}
		}
	}
	
	protected void captureParent() {
		this.sourceMapping = this.getRelationship().getTableOwner();
	}
	
	/**
	 * Rebuilds only when no name exists yet or the table owner changed, so a user-set name
	 * survives until then.
	 */
	protected void refreshColumnName() {
		FieldMapping original = this.getRelationship().getTableOwner();
		if (this.columnName == null || original != this.sourceMapping) {
			this.columnName = buildColumnName();
			this.sourceMapping = original;
		}		
	}
	
	public SqlType getRecommendedSqlType() {
		return SqlType.getRecommendedSqlTypeForFieldType(this.getColumn().getType().getFieldType());
	}
	
	/**
	 * Uses the field's own name unless a different mapping owns the table. Then it uses the path
	 * from that owner, joined with "_".
	 */
	private String buildColumnName() {
		String colName = this.getColumn().getName();
		
		if (this.getParent() != null) {
			FieldMapping original = this.getRelationship().getTableOwner();
			if (original != this) {
				// This sub document is not the parent, therefore we build the column name from the complete path
				String parentPath = buildName("_", original);
				colName = parentPath;
			}
		}			
		
		return colName;
	}
	
	@Override
	protected void emit(SqlRecordSession session) {
		// Warn about mappings that may lose information.
		
		SchemaField col = this.getColumn();
		// Can't represent mixed types, therefore JSON string will be used
		if ((col.getType() == ScalarSchemaType.unknownType) || col.getType() == ScalarSchemaType.mixedType)
			session.getLog().warn("The mapping has a mixed field type, resulting values will use a JSON representation.");
		
		// Warn when the selected SQL type differs from the recommended one.
		ExportBinding binding = (ExportBinding) this.typeObjects.get(this.getTable().getDatabase().getProfile().getSqlFormat());
		if (binding.getObject().getSqlType() != this.getRecommendedSqlType()) {
			session.getLog().warn("The mapping does not use the recommended SQL target type, resulting values might be inaccurate or 'null' without further warnings.");
		}
	}	

	public String getColumnName() {
		return this.columnName;
	}

	public void setColumnName(String name) {
		this.assignColumnName(name);
		this.notifyChanged();
	}
	
	protected void assignColumnName(String name) {
		this.columnName = name;
	}
	
	public ExportBinding getTypeObject() {
		return (ExportBinding) this.typeObjects.get(this.getTable().getDatabase().getProfile().getSqlFormat());
	}
	
	public void setTypeObject(ExportBinding value) {
		// replace(key, value) stores nothing when the current format has no binding yet.
		this.typeObjects.replace(this.getTable().getDatabase().getProfile().getSqlFormat(), value);
		this.notifyChanged();
	}
	
	public void setSqlType(SqlType type) {
		this.applySqlType(type);
		this.notifyChanged();
	}
	
	protected void applySqlType(SqlType type) {
		((ExportBinding) this.typeObjects.get(this.getTable().getDatabase().getProfile().getSqlFormat())).getObject().setSqlType(type);
	}
	
	public FieldMapping getSourceMapping() {
		return sourceMapping;
	}
	
	public abstract SqlColumn getSqlColumn();

	@SuppressWarnings("rawtypes")
	@Override
	protected Map toMap() {
		Map objectMap = super.toMap();	
		objectMap.put("requestedColumnName", this.columnName);
		// requestedColumnType is optional and is left out when unset.
		if (this.requestedColumnType != null)
			objectMap.put("requestedColumnType", this.requestedColumnType.name());
		
		Map parsedMap = new HashMap();
		
		Set<Map.Entry<SqlFormat, ExportBinding>> set = this.typeObjects.entrySet();
		for(Map.Entry<SqlFormat, ExportBinding> next : set) {
			ExportBinding val = next.getValue();
			// Keys are stored by format name so SqlFormat.fromString can restore them.
			parsedMap.put(next.getKey().name(), val.toMap());
		}
		
		objectMap.put("typeObjects", parsedMap);
		
		return objectMap;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void loadFromMap(Map objectMap) {
		super.loadFromMap(objectMap);
		this.columnName = (String) objectMap.get("requestedColumnName");
		
		// Without stored bindings, typeObjects stays null until applyProperties rebuilds it in
		// legacy mode.
		if (objectMap.containsKey("typeObjects")) {
			Map typeMap = (Map) objectMap.get("typeObjects");
			this.typeObjects = new HashMap();
			
			Set<Map.Entry> set = typeMap.entrySet();
			for(Map.Entry next : set) {
				this.typeObjects.put(SqlFormat.fromString((String) next.getKey()), ExportBinding.fromMap((Map) next.getValue()));
			}
		} else 
			this.legacyFormat = true;
			
		// Optional entry; when absent, the type set before loading is kept.
		if (objectMap.containsKey("requestedColumnType"))
			this.requestedColumnType = SqlType.valueOf((String) objectMap.get("requestedColumnType"));	
		
		captureParent();
	}
}
