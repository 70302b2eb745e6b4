package t3.utils.state;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The restore in progress on the UI thread (a stack, since restoring a tab restores its children
 * within it) and the state each restored component came from.
 */
final class StateScope
{
	private static final ThreadLocal<Deque<SavedState>> restoring = ThreadLocal.withInitial(ArrayDeque::new);
	private static final Map<Stateful, StatefulFactory> origins = new WeakHashMap<>();

	private StateScope()
	{
	}

	static SavedState current()
	{
		return restoring.get().peek();
	}

	static void push(SavedState state)
	{
		restoring.get().push(state);
	}

	static void pop()
	{
		restoring.get().pop();
	}

	static synchronized void setOrigin(Stateful component, StatefulFactory state)
	{
		origins.put(component, state);
	}

	static synchronized StatefulFactory origin(Stateful component)
	{
		return origins.get(component);
	}

	static synchronized StatefulFactory removeOrigin(Stateful component)
	{
		return origins.remove(component);
	}
}
