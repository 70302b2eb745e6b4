package t3.utils.state;

import app.utils.StateMap;

/**
 * The place of a component in the saved session: the section that describes it and the values
 * saved in that section.
 */
public class StateContext
{
	private final StateSection descriptor;

	public StateContext(StateSection descriptor)
	{
		this.descriptor = descriptor;
	}

	public StateSection getDescriptor()
	{
		return descriptor;
	}

	/**
	 * The section's values; changes are written to the section.
	 */
	public StateMap getState()
	{
		return new StateMap(descriptor.getParams());
	}
}
