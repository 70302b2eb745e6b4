package t3.utils.state;

import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * A component whose state is saved with the session and rebuilt from it. While a saved state is
 * being restored (see {@link #createContent}), the components created within look up their own
 * saved state in it with {@link #restore}; outside a restore, restore returns null and callers build
 * a fresh component.
 */
public interface Stateful
{
	// ------------------------------------------------------------ the restore in progress

	/**
	 * The saved state being restored, or null when no restore is in progress.
	 */
	@SuppressWarnings("unchecked")
	static <T> T getCurrentSection()
	{
		return (T) StateScope.current();
	}

	/**
	 * As {@link #getCurrentSection()}.
	 */
	static <T> T current()
	{
		return getCurrentSection();
	}

	// ------------------------------------------------------------ restoring components

	/**
	 * Builds the component that the saved state describes, with the state as the restore in
	 * progress while it is built.
	 *
	 * @return the component, or null when the state is not a saved state or builds no component
	 *         of the type
	 */
	static <T> T createContent(Class<T> type, Object state, TabContext context)
	{
		if (!(state instanceof StatefulFactory))
			return null;
		StatefulFactory factory = (StatefulFactory) state;
		SavedState saved = state instanceof SavedState ? (SavedState) state : new TabState(factory.getParams());
		StateScope.push(saved);
		try
		{
			Stateful component = factory.createView(context);
			if (component == null || !type.isInstance(component))
				return null;
			StateScope.setOrigin(component, saved);
			return type.cast(component);
		}
		finally
		{
			StateScope.pop();
		}
	}

	/**
	 * Rebuilds the component of the type from its state saved in the state being restored.
	 *
	 * @return the component, or null outside a restore or when nothing of the type was saved
	 */
	static <T> T restore(Class<T> type, TabContext context)
	{
		return restore(type, type.getSimpleName(), context);
	}

	/**
	 * As {@link #restore(Class, TabContext)}, for a state saved under the given key.
	 */
	static <T> T restore(Class<T> type, String key, TabContext context)
	{
		SavedState current = StateScope.current();
		if (current == null)
			return null;
		return createContent(type, current.get(key), context);
	}

	/**
	 * Rebuilds the component with the given factory while a restore is in progress.
	 *
	 * @return the component, or null outside a restore
	 */
	static <T> T restore(Class<T> type, StatefulFactory factory, TabContext context)
	{
		if (StateScope.current() == null)
			return null;
		return createContent(type, factory, context);
	}

	/**
	 * Rebuilds the component of the type from its state saved in the given container state.
	 */
	static <T> T findInstance(Class<T> type, Object container, TabContext context)
	{
		if (!(container instanceof SavedState))
			return null;
		return createContent(type, ((SavedState) container).get(type.getSimpleName()), context);
	}

	/**
	 * Builds a component from a saved map: its "type" entry names the registered factory (see
	 * {@link StatefulFactoryRegistry}) and the map is the state restored meanwhile.
	 */
	static <T> T createFromMap(Class<T> type, Map map, TabContext context)
	{
		StatefulFactory factory = StatefulFactoryRegistry.getInstance().findFactory((String) map.get("type"));
		if (factory == null)
			return null;
		TabState state = new TabState(map);
		StateScope.push(state);
		try
		{
			Stateful component = factory.createView(context);
			if (component == null || !type.isInstance(component))
				return null;
			StateScope.setOrigin(component, state);
			return type.cast(component);
		}
		finally
		{
			StateScope.pop();
		}
	}

	// ------------------------------------------------------------ the component's side

	/**
	 * This component's state to save, as the factory that rebuilds the component from it; null
	 * when it has nothing to save.
	 */
	default StatefulFactory saveState()
	{
		return null;
	}

	/**
	 * The state of {@link #saveState}, for the components that also give it under this name.
	 */
	default StatefulFactory getState()
	{
		return saveState();
	}

	/**
	 * As {@link #getState()}.
	 */
	default StatefulFactory getMemento()
	{
		return saveState();
	}

	/**
	 * The state this component was restored from, or last saved on a state change; null for a
	 * component built fresh and not changed since.
	 */
	default StatefulFactory getFactory()
	{
		return StateScope.origin(this);
	}

	/**
	 * The type key of this component's saved state.
	 */
	default String getTabType()
	{
		StatefulFactory factory = getFactory();
		return factory != null ? factory.getType() : getClass().getSimpleName();
	}

	/**
	 * The state this component was restored from; an empty state for one built fresh.
	 */
	default SavedState getStateContext()
	{
		StatefulFactory origin = StateScope.origin(this);
		return origin instanceof SavedState ? (SavedState) origin : new TabState();
	}

	/**
	 * Drops the state this component was restored from out of the state that holds it, so it
	 * isn't restored again.
	 */
	default void discardState()
	{
		StatefulFactory origin = StateScope.removeOrigin(this);
		if (origin instanceof SavedState && ((SavedState) origin).parent != null)
			((SavedState) origin).parent.getParams().values().remove(origin);
	}

	/**
	 * Called when this component's state has changed: its current state is saved and becomes its
	 * {@link #getFactory() memento}.
	 */
	default void onStateChanged()
	{
		StatefulFactory state = saveState();
		if (state != null)
			StateScope.setOrigin(this, state);
	}

	/**
	 * Records the first state of a component built fresh (not restored from a saved state).
	 */
	default void initState()
	{
		onStateChanged();
	}

	/**
	 * For a component that restores itself in its constructor: the state being restored becomes
	 * its memento at once (see {@link #getFactory}). Outside a restore nothing changes.
	 */
	default void loadPersisted()
	{
		SavedState state = getCurrentSection();
		if (state != null)
			StateScope.setOrigin(this, state);
	}

	/**
	 * For a component that captures its state itself: the captured state becomes its memento.
	 */
	default void saveBase(SavedState state)
	{
		StateScope.setOrigin(this, state);
	}

	/**
	 * Called when the tab of this component is activated.
	 */
	default void onActivated()
	{
	}

	/**
	 * Runs the step later on the UI thread (after the restore in progress), then the follow-up.
	 */
	default void deferRun(Runnable runnable, Runnable then)
	{
		Display.getDefault().asyncExec(() -> {
			runnable.run();
			then.run();
		});
	}

	default void runDeferred(Runnable runnable)
	{
		deferRun(runnable, this::onStateChanged);
	}
}
