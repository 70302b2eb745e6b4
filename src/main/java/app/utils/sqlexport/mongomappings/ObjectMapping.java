/*
 * Table mapping for an object-valued schema field, validated by an AcceptingDecider built on
 * itself and serialized with type OBJECT.
 */
package app.utils.sqlexport.mongomappings;

import java.util.Map;

import app.utils.sqlexport.schema.SchemaField;

public class ObjectMapping extends TableMapping {
	public ObjectMapping(SchemaField column) {
		super(column);
	}
	
	public ObjectMapping(ObjectMapping mapping) {
		super(mapping);
	}

	public ObjectMapping copy() {
		return new ObjectMapping(this);
	}
	
	@Override
	public MappingValidator getValidator() {
		return new AcceptingDecider(this, this);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("type", MongoMappingType.OBJECT.name());
		
		return map;
	}
	
	public static ObjectMapping fromMap(FieldMappingGroup parent, Map map) {
		// The column is resolved from the map and parent before construction, and the parent group
		// is attached before loadFromMap runs.
		SchemaField column = FieldMapping.columnFromMap(parent, map);
		ObjectMapping dm = new ObjectMapping(column);
		dm.setParentGroup(parent);
		dm.loadFromMap(map);
		
		return dm;
	}

	public FieldMapping copyImpl() {
		return copy();
	}

	@Override
	public MappingElement copyElement() {
		return copy();
	}
}
