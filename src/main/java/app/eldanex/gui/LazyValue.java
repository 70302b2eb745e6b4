package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.operations.Operation;

/**
 * Holds a value that is loaded from a supplier on request
 */
public class LazyValue
{
	private volatile boolean initialized;
	private Optional value;

	private final Supplier supplier;

	public LazyValue(Supplier supplier)
	{
		this.initialized = false;
		this.value = Optional.empty();
		this.supplier = supplier;
	}

	/**
	 * Calls the supplier on every call and replaces any earlier value; a null result still marks
	 * the value as loaded.
	 */
	public Optional load()
	{
		value = Optional.ofNullable((Operation) supplier.get());
		initialized = true;
		return value;
	}

	/**
	 * Obtain the value if loaded
	 * @return Optional.empty() if no value was loaded
	 */
	public Optional peek()
	{
		return value;
	}

	/**
	 * Check if the value has been loaded
	 * @return true if it's been loaded or was ever attempted to be loaded, false otherwise
	 */
	public boolean isLoaded()
	{
		return initialized;
	}

	public static LazyValue empty()
	{
		// The supplier yields null, so load returns empty but isLoaded becomes true.
		return new LazyValue(() -> null);
	}
}
