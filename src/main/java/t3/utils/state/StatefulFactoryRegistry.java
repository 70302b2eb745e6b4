package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The factories of the state framework by type; the program registers them at start.
 */
public class StatefulFactoryRegistry
{
	private static final StatefulFactoryRegistry instance = new StatefulFactoryRegistry();

	private final Map<String, StatefulFactory> factories = new HashMap<>();

	public static StatefulFactoryRegistry getInstance()
	{
		return instance;
	}

	/**
	 * Registers the factory unless one of the same type with a higher priority is registered.
	 */
	public synchronized void register(StatefulFactory factory)
	{
		StatefulFactory existing = factories.get(factory.getType());
		if (existing == null || existing.getPriority() <= factory.getPriority())
			factories.put(factory.getType(), factory);
	}

	/**
	 * @return the factory for the type, or null when none is registered
	 */
	public synchronized StatefulFactory findFactory(String type)
	{
		return factories.get(type);
	}
}
