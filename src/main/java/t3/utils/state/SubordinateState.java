package t3.utils.state;

import java.util.Map;

/**
 * The saved state of a component that is saved within the state of another (a tab's query
 * builder and its parts).
 */
public class SubordinateState extends ComponentState
{
	public SubordinateState()
	{
		super();
	}

	public SubordinateState(Map params)
	{
		super(params);
	}
}
