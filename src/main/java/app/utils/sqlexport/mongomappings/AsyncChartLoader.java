package app.utils.sqlexport.mongomappings;

import java.util.Map;

import app.utils.sqlexport.schema.SchemaField;

/**
 * Mapping of a single value (not a document or an array) to a column. Serialized with type VALUE.
 */
public class AsyncChartLoader extends AbstractObjectMapping {

	public AsyncChartLoader(SchemaField column) {
		super(column);
	}

	public AsyncChartLoader(AsyncChartLoader other) {
		super(other);
	}

	@Override
	public AsyncChartLoader copy() {
		return new AsyncChartLoader(this);
	}

	@Override
	protected Map toMap() {
		Map map = super.toMap();
		map.put("type", MongoMappingType.VALUE.name());
		return map;
	}

	public static AsyncChartLoader fromMap(FieldMappingGroup parent, Map map) {
		AsyncChartLoader mapping = new AsyncChartLoader(FieldMapping.columnFromMap(parent, map));
		mapping.setParentGroup(parent);
		mapping.loadFromMap(map);
		return mapping;
	}
}
