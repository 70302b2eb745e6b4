package app.utils.sqlexport.mongomappings;

import java.util.Map;

import app.utils.sqlexport.schema.SchemaField;

/**
 * Mapping of a single value (not a document or an array) to a column. Serialized with type VALUE.
 */
public class ValueMapping extends AbstractObjectMapping {

	public ValueMapping(SchemaField column) {
		super(column);
	}

	public ValueMapping(ValueMapping other) {
		super(other);
	}

	@Override
	public ValueMapping copy() {
		return new ValueMapping(this);
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("type", MongoMappingType.VALUE.name());
		return map;
	}

	public static ValueMapping fromMap(FieldMappingGroup parent, Map map) {
		ValueMapping mapping = new ValueMapping(FieldMapping.columnFromMap(parent, map));
		mapping.setParentGroup(parent);
		mapping.loadFromMap(map);
		return mapping;
	}
}
