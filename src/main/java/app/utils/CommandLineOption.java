package app.utils;

import java.util.Objects;

/**
 * One option of a mongodump / mongorestore command line: a flag such as "--gzip", or a flag with
 * its value such as "--db shop".
 */
public class CommandLineOption {
	private final String name;
	private final String value;

	public CommandLineOption(String name) {
		this(name, null);
	}

	public CommandLineOption(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** A copy of the given option. */
	public CommandLineOption(CommandLineOption option) {
		this(option.name, option.value);
	}

	public String getName() {
		return name;
	}

	/** The value, or null for a plain flag. */
	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CommandLineOption) {
			CommandLineOption other = (CommandLineOption) o;
			return Objects.equals(name, other.name) && Objects.equals(value, other.value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
