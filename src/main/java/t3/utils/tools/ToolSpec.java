/*
 * Base for tool descriptions that hold a name, source and version; subclasses supply how the
 * executable path is stored, resolved and labelled. describeSpec serializes a spec in the
 * name:source:version|path form that ToolFactory.parseSpec reads back.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class ToolSpec {

	protected final String toolName;
	protected final ToolSource source;

	private final ToolVersion version;

	protected ToolSpec(String toolName, ToolSource source, ToolVersion version) {
		this.toolName = Objects.requireNonNull(toolName);

		// A null version is replaced by AUTO, so the version getters never return null.
		this.version = version != null ? version : ToolVersion.AUTO;
		this.source = source;
	}

	public String getName() { return toolName; }
	/**
	 * BundledTool overrides this; the PATH and user-specified kinds keep false.
	 */
	public boolean isAvailable() { return false; };

	public String getVersionString() { return version.getVersionString(); }
	public ToolVersion getVersion() { return version; }
	public ToolSource getSource() { return source; }
	abstract public String getExecutablePath();
	abstract public String resolvePath() throws ToolException;

	@Deprecated
	public static String keyFor(String toolName, ToolSource source) {
		// Example: mongo with BUNDLED gives mongo:bundled.
		return toolName + ":" + source.getPropertiesKey();
	}

	@Deprecated
	public final String getKey() {
		return keyFor(toolName, source);
	}

	@Override
	public String toString() {
		return toolName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ToolSpec toolSpec = (ToolSpec) o;

		if (!toolName.equals(toolSpec.toolName)) return false;
		if (source != toolSpec.source) return false;
		// Versions are enum constants, so comparing identity is enough; subclasses may add fields,
		// as UserSpecifiedTool does with its path.
		return version == toolSpec.version;
	}

	@Override
	public int hashCode() {
		int result = toolName.hashCode();
		result = 31 * result + source.hashCode();
		result = 31 * result + version.hashCode();
		return result;
	}

	public String describeSpec() {
		String pathStr = StringUtils.trimToEmpty(getExecutablePath());
		String format = "%s:%s:%s|%s";
		// Example: an OnPathTool named mongo gives mongo:on_path:AUTO| because its path is empty.
		String versionStr = Strings.nullToEmpty(version.getPropertyString());
		return String.format(format, toolName, source.getPropertiesKey(), versionStr, pathStr);
	}

	abstract public String getKindLabel();
}
