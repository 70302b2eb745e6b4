package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of a saved layout (a sash, a folder or a tab) as a map of plain values, ready to be
 * written with the session and read back.
 */
public class StateMap {

	private final Map<String, Object> values;

	public StateMap() {
		this(new LinkedHashMap<>());
	}

	/**
	 * Wraps a record read back from the session; changes go to the given map.
	 */
	@SuppressWarnings("unchecked")
	public StateMap(Map values) {
		this.values = values;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * @return the value, or null when the record holds none
	 */
	public Object get(String key) {
		return values.get(key);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	/**
	 * The record as the map it is written with.
	 */
	public Map toMap() {
		return values;
	}
}
