package app.update.model;

/**
 * The array element an array update ($pop, or $set of one element) replaces: its index and the
 * value it held before, which the update's undo restores.
 */
public class ArrayUpdateParams
{
	private final Integer index;
	private final Object value;

	public ArrayUpdateParams(Integer index, Object value)
	{
		this.index = index;
		this.value = value;
	}

	public Integer getIndex()
	{
		return index;
	}

	/** The element's value before the update. */
	public Object getValue()
	{
		return value;
	}
}
