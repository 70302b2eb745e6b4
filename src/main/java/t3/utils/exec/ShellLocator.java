package t3.utils.exec;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Describes something that knows how to locate an OS-dependent executable.
 */
public abstract class ShellLocator {
	private static final String SHELL_NAME = "mongo";
	protected final ShellSource source;
	private final ShellVersion version;

	/**
	 * Returns the properties key associated with the given source.
	 */
	@Deprecated
	public static String keyFor(ShellSource source) {
		// For example, BUNDLED gives "mongo:bundled".
		return SHELL_NAME + ":" + source.getPropertiesKey();
	}

	/**
	 * Returns the properties key associated with this locator.
	 */
	@Deprecated
	public final String getKey() {
		return keyFor(this.source);
	}

	protected ShellLocator(ShellSource source, ShellVersion version) {
		// A null version becomes AUTO, so getVersionString and toSpecString never see null.
		this.version = version != null ? version : ShellVersion.AUTO;
		this.source = source;
	}

	/**
	 * The base reports unavailable. BundledShell overrides this.
	 */
	public boolean isAvailable() {
		return false;
	}

	public String getVersionString() {
		return version.getVersionString();
	}

	public ShellVersion getVersion() {
		return version;
	}

	public ShellSource getSource() {
		return source;
	}

	/**
	 * @return a path string for identification purposes of the underlying executable,
	 * i.e. a file path or an identifier like name of the shell.
	 */
	public abstract String getConfiguredPath();

	/**
	 * Locates the executable and returns the full path.
	 *
	 * @return the path to the executable
	 * @throws ShellLocateException if the path could not be determined.
	 */
	public abstract String resolvePath() throws ShellLocateException;

	public String getName() {
		return SHELL_NAME;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ShellLocator that = (ShellLocator) o;
		// Equality uses the concrete class, the source and the version. Subclasses with more state
		// must extend it, as UserSpecifiedShell does with its path.
		return source == that.source && version == that.version;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(source, version);
	}

	/**
	 * Converts the shell to a string representation for persisting.
	 */
	public String toSpecString() {
		// Produces the format parsed by ShellResolver.parseShell. For example, a bundled VSH shell
		// gives "mongo:bundled:2.4.2|" followed by its unpacked path.
		String path = StringUtils.trimToEmpty(getConfiguredPath());
		return String.format("%s:%s:%s|%s", getName(), source.getPropertiesKey(), Strings.nullToEmpty(version.getPropertyString()), path);
	}

	public abstract String getDescription();
}
