package app.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.SystemUtils;

/**
 * Finds executables in the directories of the PATH environment variable.
 */
public final class PathSearch
{
	private PathSearch()
	{
	}

	/**
	 * @param name the executable's name without extension; on Windows ".exe" and ".cmd" are tried
	 * @return the absolute path of the first match in PATH order, or "" when there is none
	 */
	public static String findOnPath(String name)
	{
		String path = System.getenv("PATH");
		if (path == null)
			return "";
		String[] candidates = SystemUtils.IS_OS_WINDOWS ? new String[] { name + ".exe", name + ".cmd", name }
				: new String[] { name };
		for (String dir : path.split(File.pathSeparator))
		{
			if (dir.isEmpty())
				continue;
			for (String candidate : candidates)
			{
				Path file = Paths.get(dir, candidate);
				if (Files.isRegularFile(file) && Files.isExecutable(file))
					return file.toAbsolutePath().toString();
			}
		}
		return "";
	}
}
