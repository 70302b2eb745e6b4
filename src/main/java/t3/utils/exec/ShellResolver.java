package t3.utils.exec;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import app.utils.Platform;
import t3.utils.preferences.AppPreferences;

public class ShellResolver {
	private ShellResolver() {
	}

	/**
	 * Spec format is name:source:version|path. For example, "mongo:bundled:2.4.2|/opt/mongosh"
	 * gives "mongo", "bundled", "2.4.2" and "/opt/mongosh". The version may be empty, and the path
	 * takes everything after the first pipe.
	 */
	private static final Pattern SHELL_SPEC_PATTERN
		= Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");
	/**
	 * Reuses one BundledShell per version key instead of building a new one on every call.
	 */
	private static final Map<ShellVersion, BundledShell> shellCache = new HashMap<>();

	/**
	 * Creates a new shell locator that returns the default shell executable
	 * that is available on the native PATH.
	 */
	public static ShellLocator defaultShell() {
		return new OnPathLocator();
	}

	/**
	 * Convenience operation for fetching an instance of the bundled shell.
	 *
	 * @see #bundledShell(ShellVersion)
	 */
	public static ShellLocator bundledShell() {
		return bundledShell(null);
	}

	public static boolean isSupportedBundledVersion(ShellVersion version) {
		return !version.equals(ShellVersion.DEFAULT) && !version.equals(ShellVersion.V50);
	}

	/**
	 * Creates a new bundled shell locator.
	 */
	public static ShellLocator bundledShell(ShellVersion version) {
		var shell = shellCache.get(version);
		if (shell == null) {
			ShellVersion vers = version;
			// A null version means the version set in the preferences.
			if (vers == null || isSupportedBundledVersion(vers)) {
				vers = AppPreferences.getInstance().getShellVersion();
			}
			shell = new BundledShell(vers);
			shellCache.put(vers, shell);
		}
		return shell;
	}

	/**
	 * Creates a new user-specified shell locator.
	 */
	public static ShellLocator userShell(String path) {
		return new UserSpecifiedShell(path);
	}

	/**
	 * @return the effective shell preferred by t3
	 */
	public static ShellLocator shell() {
		return effectiveShell();
	}

	/**
	 * Returns the first java.library.path entry ending in "/Contents/Java", or null. Splitting on
	 * ":" follows the macOS path separator.
	 */
	private static String findMacBundlePath() {
		String r = System.getProperty("java.library.path");
		if (r != null) {
			r = Arrays.stream(r.split(":"))
				.filter(p -> p.endsWith("/Contents/Java"))
				.findFirst()
				.orElse(null);
		}
		return r;
	}

	/**
	 * @return the path to the .app bundle, i.e. the path to "Contents/Java",
	 * or empty if the application didn't run from a .app bundle. This does not
	 * work on Windows nor Linux.
	 */
	public static Optional macBundlePath() {
		// No bundle path is reported when either machine property is set, even on a Mac.
		if (Platform.isMac() && System.getProperty("T3Machine") == null && System.getProperty("3TMachine") == null) {
			String bundlePath = findMacBundlePath();
			if (!Strings.nullToEmpty(bundlePath).trim().isEmpty()) {
				return Optional.of(bundlePath);
			}
		}
		return Optional.empty();
	}

	/**
	 * @return whether the bundled shell can be found. Clients should always include a fallback.
	 */
	public static boolean isBundledAvailable() {
		return bundledShell().isAvailable();
	}

	/**
	 * @return the preferred shell if the bundled shell is available,
	 * otherwise returns the default shell
	 */
	public static ShellLocator preferredShell() {
		if (isBundledAvailable()) {
			return bundledShell();
		}
		return defaultShell();
	}

	/**
	 * Returns the effective shell that t3 should use.
	 */
	public static ShellLocator effectiveShell() {
		// A locator set in the preferences wins without an availability check. Otherwise a shell
		// path given at start (-Dapp.shellPath), then the bundled shell, then the one on the PATH.
		ShellLocator locator = AppPreferences.getInstance().getShellLocator();
		if (locator == null && System.getProperty("app.shellPath") != null) {
			locator = userShell(System.getProperty("app.shellPath"));
		}
		if (locator == null) {
			locator = bundledShell();
			if (!locator.isAvailable()) {
				locator = defaultShell();
			}
		}

		return locator;
	}

	/**
	 * Parses a string like "mongo:bundled:2.4.2|path" and creates a new shell locator.
	 *
	 * @param str the shell string
	 * @param checkVersions whether to take the version from the string instead of
	 *                      the preferred shell version
	 * @return the parsed shell, or null if the string is empty or invalid
	 */
	public static ShellLocator parseShell(String str, boolean checkVersions) {
		if (Strings.isNullOrEmpty(str)) {
			return null;
		}
		var matcher = SHELL_SPEC_PATTERN.matcher(str);
		// The anchors make find() accept only a match of the whole string.
		if (matcher.find()) {
			var source = ShellSource.fromPropertiesKey(matcher.group(2));
			// A missing or unknown source key counts as bundled, and it drops to the PATH shell
			// when no bundled binary is packaged.
			if (source == null) {
				source = ShellSource.BUNDLED;
			}
			if (source == ShellSource.BUNDLED && !isBundledAvailable()) {
				source = ShellSource.ON_PATH;
			}

			ShellVersion version = AppPreferences.getInstance().getShellVersion();

			// Without checkVersions, the version in the string is ignored in favour of the
			// preferences.
			if (checkVersions) {
				version = ShellVersion.fromPropertyString(matcher.group(3));
			}

			// the bundled shell only comes in the V50 and VSH versions, anything else falls back to the default
			if (source == ShellSource.BUNDLED && (version != ShellVersion.V50 && version != ShellVersion.VSH)) {
				version = ShellVersion.DEFAULT;
			}

			String executablePath = matcher.group(4);
			switch (source) {
				case BUNDLED:
					return bundledShell(version);
				case USER_SPECIFIED:
					// The path group is used only for user-specified shells.
					return userShell(executablePath);
				default:
					return defaultShell();
			}
		}
		return null;
	}
}
