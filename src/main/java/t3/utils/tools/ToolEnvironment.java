package t3.utils.tools;

import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;

/**
 * The environment the external tools run in.
 */
public final class ToolEnvironment
{
	private ToolEnvironment()
	{
	}

	/**
	 * On macOS, the library path of the Java runtime, which the bundled tools load libraries
	 * from; empty elsewhere or when the runtime has none.
	 */
	public static Optional<String> macJavaPath()
	{
		if (!SystemUtils.IS_OS_MAC)
			return Optional.empty();
		String libraryPath = System.getProperty("java.library.path");
		return libraryPath == null || libraryPath.isEmpty() ? Optional.empty() : Optional.of(libraryPath);
	}
}
