package app.utils;

import java.nio.file.Path;
import java.util.Set;

/**
 * An external command-line tool (mongodump, mongorestore, the shell) at a path, with the options
 * its help lists and properties that settings attach to it.
 */
public interface Tool
{
	Path getPath();

	/**
	 * @param option the option's name with its "--" prefix
	 */
	boolean supportsOption(String option);

	Set getSupportedOptions();

	Object getProperty(String name);

	/**
	 * @return the previous value of the property
	 */
	Object setProperty(String name, Object value);

	Set getPropertyNames();
}
