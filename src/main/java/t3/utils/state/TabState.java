package t3.utils.state;

import java.util.Map;

/**
 * A component's saved state as a map of values; child components' states are saved in it under
 * their class names.
 */
public class TabState extends SavedState
{
	public TabState()
	{
		super();
	}

	public TabState(Map params)
	{
		super(params);
	}

	public void put(String key, Object value)
	{
		putValue(key, value);
	}

	public void put(String key, int value)
	{
		putValue(key, value);
	}

	public void put(String key, boolean value)
	{
		putValue(key, value);
	}

	public void put(String key, String value)
	{
		putValue(key, value);
	}

	/**
	 * The state this one is saved in; a top-level state (a tab's own, as Duplicate Tab builds the
	 * copy from) is its own parent, since the collection tab reads its parent's entries.
	 */
	public SavedState getParentState()
	{
		return parent != null ? parent : this;
	}

	/**
	 * Saves the child component's state in this one, under the child's class name; a child with
	 * nothing to save leaves no entry.
	 */
	public void saveChild(Stateful child)
	{
		StatefulFactory childState = child.saveState();
		if (childState != null)
			putValue(child.getClass().getSimpleName(), childState);
	}

	public void saveControl(Stateful control)
	{
		saveChild(control);
	}
}
