package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

import app.utils.Feature;

/**
 * The saved state of one component: its values by name, the states of its child components, and
 * the way back to the component ({@link #restore}). A subclass for one kind of tab names its type
 * and rebuilds the tab; a plain state only carries values.
 */
public abstract class SavedState extends StatefulFactory
{
	/** The state this one is a child of, null for a top-level state. */
	SavedState parent;

	protected SavedState()
	{
		this(new HashMap<>());
	}

	@SuppressWarnings("unchecked")
	protected SavedState(Map params)
	{
		super(params);
	}

	/**
	 * The type key; the class name unless a subclass names it.
	 */
	@Override
	public String getType()
	{
		return getClass().getSimpleName();
	}

	/**
	 * @return the saved value, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key)
	{
		return (T) getParams().get(key);
	}

	@SuppressWarnings("unchecked")
	void putValue(String key, Object value)
	{
		getParams().put(key, value);
		if (value instanceof SavedState)
			((SavedState) value).parent = this;
	}

	/**
	 * The state that holds this one (see {@link TabState#saveChild}).
	 */
	public SavedState getContainer()
	{
		return parent;
	}

	/** The feature the component needs; null for components of every edition. */
	public Feature getAppFeature()
	{
		return null;
	}

	/**
	 * Builds the component from this state. Subclasses make it in one of createView,
	 * createStateful, create, createTab or restore; each of these hands on to the next.
	 */
	@Override
	public Stateful createView(TabContext context)
	{
		return createStateful(context);
	}

	public Stateful createStateful(TabContext context)
	{
		return create(context);
	}

	public Stateful create(TabContext context)
	{
		return createTab(context);
	}

	public Stateful createTab(TabContext context)
	{
		return restore(context);
	}

	/**
	 * Rebuilds the component from this state.
	 */
	public Stateful restore(TabContext context)
	{
		throw new UnsupportedOperationException(getType() + " state rebuilds no component");
	}
}
