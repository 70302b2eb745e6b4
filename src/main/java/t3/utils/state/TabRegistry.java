package t3.utils.state;

import java.util.Map;

/**
 * Finds saved states by the id they were saved under, among the states of the restore in
 * progress: older tabs keep parts of their state (e.g. the target selection) in a state of their
 * own and store only its id.
 */
public final class TabRegistry
{
	private static final TabRegistry instance = new TabRegistry();

	private TabRegistry()
	{
	}

	public static TabRegistry getInstance()
	{
		return instance;
	}

	/**
	 * @return the state with the "id" value, searched from the top of the restore in progress, or
	 *         null outside a restore or when no state has the id
	 */
	public SavedState find(String id)
	{
		SavedState top = StateScope.current();
		while (top != null && top.getContainer() != null)
			top = top.getContainer();
		return top == null ? null : find(top, id);
	}

	private static SavedState find(SavedState state, String id)
	{
		if (id.equals(state.get("id")))
			return state;
		for (Object value : ((Map<?, ?>) state.getParams()).values())
		{
			if (value instanceof SavedState)
			{
				SavedState found = find((SavedState) value, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
