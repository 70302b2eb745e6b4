package t3.utils.state;

import java.util.Map;

/**
 * The saved state of a part of a component (such as the sort of a query builder): its values by
 * name, saved within the state of the component.
 */
public class ComponentState extends TabState
{
	public ComponentState()
	{
		super();
	}

	public ComponentState(Map params)
	{
		super(params);
	}
}
