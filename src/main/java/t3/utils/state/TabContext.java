package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named objects that a component of the state framework is created with: its parent
 * composite, its tab item, the main window and the like, given as key-value pairs.
 */
public class TabContext
{
	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * @param keysAndValues alternating keys (strings) and values: "parent", composite, ...
	 */
	public TabContext(Object... keysAndValues)
	{
		if (keysAndValues.length % 2 != 0)
			throw new IllegalArgumentException("TabContext takes key-value pairs");
		for (int i = 0; i < keysAndValues.length; i += 2)
			values.put((String) keysAndValues[i], keysAndValues[i + 1]);
	}

	/**
	 * @return the value given under the key, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key)
	{
		return (T) values.get(key);
	}

	public <T> T getValue(String key)
	{
		return get(key);
	}

	public <T> T getParam(String key)
	{
		return get(key);
	}

	public <T> T getParameter(String key)
	{
		return get(key);
	}
}
