package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a {@link Stateful} component of one type from a {@link TabContext}; the state framework
 * finds factories by {@link #getType()} (see {@link StatefulFactoryRegistry}).
 */
public abstract class StatefulFactory
{
	private final Map params;

	protected StatefulFactory()
	{
		this((Map) new HashMap());
	}

	/**
	 * A factory describing the given live component, used when its state is saved.
	 */
	protected StatefulFactory(Stateful stateful)
	{
		this();
	}

	/**
	 * A factory restored from saved parameters.
	 */
	protected StatefulFactory(Map params)
	{
		this.params = params;
	}

	/**
	 * The type key that saved state and the registry use for this factory's components.
	 */
	public abstract String getType();

	/**
	 * The version of the saved state this factory writes; a factory whose state format changes
	 * overrides it.
	 */
	public int getVersion()
	{
		return 1;
	}

	/**
	 * Among factories of the same type, the registry keeps the one with the highest priority.
	 */
	public int getPriority()
	{
		return 0;
	}

	public abstract Stateful createView(TabContext tabContext);

	public Map getParams()
	{
		return params;
	}
}
