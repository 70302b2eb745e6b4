package app.utils;

import java.util.Objects;

/**
 * One command-line option of an external tool: its name with the "--" prefix, and its value, or
 * null for a flag.
 */
public class ToolOption
{
	private final String name;
	private final String value;

	/** A flag: an option without a value. */
	public ToolOption(String name)
	{
		this(name, null);
	}

	public ToolOption(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean hasValue()
	{
		return value != null;
	}

	/**
	 * Options are equal when name and value are; the value of a password option is therefore
	 * compared but never shown by {@link #toString()}.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ToolOption))
			return false;
		ToolOption other = (ToolOption) o;
		return name.equals(other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, value);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
