/*
 * Holds a SqlFormat plus export bindings: one default binding per SqlType and an ordered list of
 * custom bindings. The one-argument constructor seeds a default for each SqlType, while the
 * three-argument one adopts the caller's map and list by reference. toMap flattens the profile
 * into names and binding maps. fromMap rebuilds it by pairing the defaultTypes and defaultObjects
 * lists by position, so both lists must keep the same order.
 */
package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import convert.veltavio.SqlFormat;
import app.veltavio.tosql.SqlObject;
import app.veltavio.tosql.SqlType;

public class ExportProfile {
	private final SqlFormat sqlFormat;
	/**
	 * After the one-argument constructor this has an entry for every SqlType, so getDefaultObject
	 * finds one for any type.
	 */
	private final Map<SqlType, ExportBinding> defaultObjects;
	/**
	 * Handed out as is by getCustomObjects, so changes callers make to that list show up here.
	 */
	private final List<ExportBinding> customObjects;

	public ExportProfile(SqlFormat sqlFormat) {
		this.sqlFormat = sqlFormat;
		this.customObjects = new ArrayList<>();
		this.defaultObjects = new HashMap<>();
		for (SqlType type : SqlType.values()) {
			// Each default gets a fresh random UUID, so two profiles built this way get different
			// binding ids.
			var binding = new ExportBinding(new SqlObject(type), UUID.randomUUID(), true);
			defaultObjects.put(type, binding);
		}
	}
	
	public ExportProfile(SqlFormat sqlFormat, Map<SqlType, ExportBinding> defaultObjects, List<ExportBinding> customObjects) {
		this.sqlFormat = sqlFormat;
		this.defaultObjects = defaultObjects;
		this.customObjects = customObjects;
	}

	public SqlFormat getSqlFormat() {
		return sqlFormat;
	}

	public ExportBinding getDefaultObject(SqlType type) {
		return defaultObjects.get(type);
	}
	
	public List<ExportBinding> getDefaultObjects() {
		// A new list on each call; its order follows HashMap iteration, not the declaration order
		// of SqlType.
		return new ArrayList<>(defaultObjects.values());
	}

	public List<ExportBinding> getCustomObjects() {
		return customObjects;
	}
	
	public List<ExportBinding> getAllObjects() {
		var result = new ArrayList<>(defaultObjects.values());
		result.addAll(customObjects);
		return result;
	}

	public void addCustomObject(ExportBinding binding) {
		customObjects.add(binding);
	}
	
	public void removeCustomObject(ExportBinding binding) {
		customObjects.remove(binding);
	}

	public Map<String, Object> toMap() {
		Map<String, Object> result = new HashMap<>();
		result.put("sqlFormat", sqlFormat.name());
		// keySet and values of one unchanged HashMap iterate in matching order, which is what lets
		// fromMap pair the two lists by index.
		result.put("defaultTypes", defaultObjects.keySet().stream().map(Enum::name).collect(Collectors.toList()));
		result.put("defaultObjects", defaultObjects.values().stream().map(ExportBinding::toMap).collect(Collectors.toList()));
		result.put("customObjects", customObjects.stream().map(ExportBinding::toMap).collect(Collectors.toList()));
		return result;
	}

	@SuppressWarnings("unchecked")
	public static ExportProfile fromMap(Map<String, Object> map) {
		var sqlFormat = SqlFormat.fromString((String) map.get("sqlFormat"));
		var defaultTypes = ((List<String>) map.get("defaultTypes")).stream().map(SqlType::valueOf).collect(Collectors.toList());
		var defaultBindings = ((List<Map<String, Object>>) map.get("defaultObjects")).stream().map(ExportBinding::fromMap).collect(Collectors.toList());
		var defaultObjectsByType = new HashMap<SqlType, ExportBinding>();
		{
			// Pairs by position: types [A, B] with bindings [x, y] give A→x and B→y.
			int index = 0;
			for (var type : defaultTypes) {
				defaultObjectsByType.put(type, defaultBindings.get(index));
				index++;
			}
		}
		var customBindings = ((List<Map<String, Object>>) map.get("customObjects")).stream().map(ExportBinding::fromMap).collect(Collectors.toList());
		return new ExportProfile(sqlFormat, defaultObjectsByType, customBindings);
	}
}
