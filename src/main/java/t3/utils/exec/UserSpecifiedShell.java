/*
 * Locates a shell at a path the user entered, always with version AUTO. resolvePath only trims the
 * path and checks that the file exists, turning every failure into a ShellLocateException. equals
 * and hashCode extend the base comparison with the path.
 */
package t3.utils.exec;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedShell extends ShellLocator {
	protected final String path;

	protected UserSpecifiedShell(String path) {
		super(ShellSource.USER_SPECIFIED, ShellVersion.AUTO);
		this.path = path;
	}

	@Override
	public String getConfiguredPath() {
		return path;
	}

	@Override
	public String resolvePath() throws ShellLocateException {
		// A null or blank path becomes empty and is rejected. The trimmed form is what gets
		// returned, so " /opt/sh " resolves to "/opt/sh" while getConfiguredPath keeps the spaces.
		String path = Strings.nullToEmpty(this.path).trim();
		if (path.isEmpty()) {
			throw new ShellLocateException(source, "No valid shell executable has been defined.");
		}
		try {
			File f = new File(path);
			if (!f.exists()) {
				throw new ShellLocateException(source, path, "The executable cannot be found.");
			}
			return path;
		} catch (ShellLocateException e) {
			throw e;
		} catch (Exception e) {
			throw new ShellLocateException(source, path, "The executable cannot be found: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// super.equals already requires the same class, so the cast below cannot fail.
		if (!super.equals(o)) {
			return false;
		}
		return Objects.equals(path, ((UserSpecifiedShell) o).path);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + (path != null ? 31 * path.hashCode() : 0);
	}

	@Override
	public String getDescription() {
		return "User Specified";
	}
}
