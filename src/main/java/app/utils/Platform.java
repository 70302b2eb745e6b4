package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

/**
 * Answers which operating system the program runs on, from the running JVM's system properties.
 */
public final class Platform {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	private static final String OS_VERSION = System.getProperty("os.version", "");
	private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

	private Platform() {
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac") || OS_NAME.startsWith("darwin");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	/** True on macOS on Apple silicon (arm64 / aarch64). */
	public static boolean isArmMacOs() {
		return isMac() && (OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64"));
	}

	/** True on a 64-bit ARM processor (aarch64 / arm64), whatever the system. */
	public static boolean isAarch64() {
		return OS_ARCH.equals("aarch64") || OS_ARCH.equals("arm64");
	}

	/** Ubuntu 22.04, from /etc/os-release. */
	public static boolean isUbuntu22_04() {
		return isUbuntu("22.04");
	}

	/** Ubuntu 20.04, from /etc/os-release. */
	public static boolean isUbuntu20_04() {
		return isUbuntu("20.04");
	}

	private static boolean isUbuntu(String version) {
		if (!isLinux()) {
			return false;
		}
		Path osRelease = Paths.get("/etc/os-release");
		try {
			List<String> lines = Files.readAllLines(osRelease);
			return lines.contains("ID=ubuntu") && lines.contains("VERSION_ID=\"" + version + "\"");
		} catch (IOException e) {
			return false;
		}
	}

	/** macOS 10.15 (Catalina) or any earlier 10.x release. */
	public static boolean isMacCatalinaOrEarlier() {
		return isMac() && majorVersion() == 10 && minorVersion() <= 15;
	}

	/** macOS 12 (Monterey). */
	public static boolean isMacOsMonterey() {
		return isMac() && majorVersion() == 12;
	}

	/** macOS 13 (Ventura). */
	public static boolean isMacOsVentura() {
		return isMac() && majorVersion() == 13;
	}

	/** macOS 14 (Sonoma). */
	public static boolean isMacOsSonoma() {
		return isMac() && majorVersion() == 14;
	}

	private static int majorVersion() {
		return versionPart(0);
	}

	private static int minorVersion() {
		return versionPart(1);
	}

	private static int versionPart(int index) {
		String[] parts = OS_VERSION.split("\\.");
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].replaceAll("\\D.*", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
