package t3.utils.state;

import java.util.Map;

/**
 * The saved state of a component as a map of plain values (see {@link TabState}).
 */
public class StateMap extends TabState
{
	public StateMap()
	{
		super();
	}

	public StateMap(Map params)
	{
		super(params);
	}
}
