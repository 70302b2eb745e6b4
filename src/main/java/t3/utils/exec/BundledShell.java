/*
 * Locates a shell executable shipped as a classpath resource by copying it into a data folder
 * specific to each application version and each shell version. Before returning the path, it
 * copies the executable again whenever the existing copy's MD5 no longer matches the resource. The
 * version decides whether the legacy or the newer layout applies: the executable name, the target
 * subfolder and which license and native library files are copied next to it. resolvePath is the
 * main entry: it removes a stale copy, copies a missing one along with its companion files, then
 * confirms the file is readable and marks it executable. isAvailable only checks that the resource
 * exists.
 */
package t3.utils.exec;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.bundled.BundledToolsContext;
import app.utils.AppDataLocations;
import app.utils.AppInfo;
import app.utils.Platform;

public class BundledShell extends ShellLocator {
	/**
	 * Shared by every instance for the life of the process. Keys are either the unpacked file path
	 * plus "$" and its last-modified time, so a rewritten file gets a fresh entry, or the resource
	 * URL string. Values are MD5 digests.
	 */
	private static final Map<String, byte[]> digestCache = new ConcurrentHashMap<>();

	BundledShell(ShellVersion version) {
		super(ShellSource.BUNDLED, version);
	}

	public boolean isLegacyShell() {
		return getVersion().isLegacyShell();
	}

	@Override
	public boolean isAvailable() {
		// Guava's Resources.getResource throws IllegalArgumentException rather than returning null
		// when the resource is missing, so this catch is what turns a missing bundle into false.
		try {
			return bundledUrl() != null;
		} catch (Exception e) {
			return false;
		}
	}

	private static void evictCache(String key) {
		digestCache.remove(key);
	}

	private static byte[] cachedDigest(String key, Supplier supplier) {
		// computeIfAbsent runs the supplier only on a miss. A RuntimeException from the supplier
		// reaches the caller and leaves no entry, and a null digest is not stored either, so a
		// later call tries again.
		return digestCache.computeIfAbsent(key, k -> {
			return md5Digest(supplier);
		});
	}

	@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a checksum")
	private static byte[] md5Digest(Supplier supplier) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest((byte[]) supplier.get());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * Which companion files are copied depends on both shell kind and OS. Legacy and newer shells
	 * each get three notice files on every OS, plus runtime libraries on Windows and macOS; on
	 * Linux only the newer shell gets an extra library. Each file is handled separately, so one
	 * missing resource does not stop the others.
	 */
	private void unpackResources(String platform, String versionStr) {
		try {
			// unpack license and third-party notices
			if (isLegacyShell()) {
				unpackResource(platform, versionStr, "LICENSE-Community.txt");
				unpackResource(platform, versionStr, "MPL-2");
				unpackResource(platform, versionStr, "THIRD-PARTY-NOTICES");
			} else {
				unpackResource(platform, versionStr, "LICENSE-crypt-library");
				unpackResource(platform, versionStr, "LICENSE-mongosh");
				unpackResource(platform, versionStr, "THIRD_PARTY_NOTICES");
			}

			if (Platform.isWindows()) {
				if (isLegacyShell()) {
					unpackResource(platform, versionStr, "libeay32.dll");
					unpackResource(platform, versionStr, "ssleay32.dll");
					unpackResource(platform, versionStr, "msvcp140.dll");
					unpackResource(platform, versionStr, "vcruntime140_1.dll");
				} else {
					unpackResource(platform, versionStr, "mongosh_crypt_v1.dll");
				}
			}
			if (Platform.isMac()) {
				if (isLegacyShell()) {
					unpackResource(platform, versionStr, "libcrypto.1.0.0.dylib");
					unpackResource(platform, versionStr, "libssl.1.0.0.dylib");
				} else {
					unpackResource(platform, versionStr, "mongosh_crypt_v1.dylib");
				}
			}
			if (Platform.isLinux()) {
				if (!isLegacyShell()) {
					unpackResource(platform, versionStr, "mongosh_crypt_v1.so");
				}
			}
		} catch (Exception e) {
			Logger.error(e, "Couldn't unpack resource files");
		}
	}

	private void unpackResource(String platform, String versionStr, String name) {
		// An existing companion file is kept as is; unlike the executable, it is never compared
		// against the resource.
		File target = resolveFile(versionStr, name);
		if (target.exists()) {
			return;
		}
		try {
			String base = platform;
			// Example: platform "win/shell" and version "sh-2.4.2" give the resource
			// "win/shell/sh-2.4.2/" plus the name, and a null version drops the middle segment.
			// Failures are logged, never thrown.
			if (versionStr != null) {
				base += "/" + versionStr;
			}
			URL url = Resources.getResource(BundledToolsContext.class, base + "/" + name);
			FileUtils.copyURLToFile(url, target);
		} catch (Exception e) {
			Logger.error(e, "Couldn't unpack bundled third-party resource: " + name);
		}
	}

	private File resolveFile(String versionStr, String fileName) {
		String shellDirectory = "shell";
		if (!isLegacyShell()) {
			shellDirectory = "mongosh";
		}
		return Paths.get(AppDataLocations.getDataDirectory().toAbsolutePath().toString(), "third-party", AppInfo.getInstance().getVersion(),
			shellDirectory, versionStr, fileName).toFile();
	}

	/**
	 * Both the resource lookup and the unpacked file use this name, so they always agree; Windows
	 * adds ".exe".
	 */
	public String executableName() {
		String suffix;
		if (isLegacyShell()) {
			suffix = "mongo";
		} else {
			suffix = "mongosh";
		}
		suffix += Platform.isWindows() ? ".exe" : "";
		return suffix;
	}

	@Override
	public String getConfiguredPath() {
		String executableName = executableName();
		// The version label, e.g. "5.0.x", becomes the folder name, matching the resource folder
		// used in bundledUrl.
		return resolveFile(this.getVersion().getUserString(), executableName).toString();
	}

	/**
	 * @throws ShellLocateException
	 */
	@Override
	public String resolvePath() throws ShellLocateException {
		try {
			File target;
			URL resource;

			// The order matters: a stale copy is removed first, then a missing copy is unpacked,
			// then the file is checked for readability and the executable bit. The path is
			// returned only if every step passes.
			String path = getConfiguredPath();
			resource = bundledUrl();
			target = new File(path);

			if (target.exists()) {
				// If the file's digest cannot be computed, this empty array never equals the
				// resource digest, so the file is treated as modified and restored.
				byte[] targetMd5 = new byte[0];
				try {
					targetMd5 = cachedDigest(path + "$" + target.lastModified(), () -> {
						try {
							return IOUtils.toByteArray(target.toURI());
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					});
				} catch (Exception e) {
					Logger.error(e, "Could not determine signature of file at '" + path + "'.");
				}

				byte[] resourceMd5 = null;
				try {
					// Keyed by URL alone, so the resource is digested once per process. Failing
					// here aborts, since no comparison is possible without it.
					resourceMd5 = cachedDigest(resource.toString(), () -> {
						try {
							return IOUtils.toByteArray(resource);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					});
				} catch (Exception e) {
					Logger.error(e, "Could not determine signature of resource at '" + resource.toString() + "'.");
					throw new ShellLocateException(source, path, "Bundled executable could not be unpacked.");
				}
				if (!Arrays.equals(resourceMd5, targetMd5)) {
					// The unpacked binary differs from the bundled one. Remove it, so that it
					// is unpacked again from the resources further down in this method.
					Logger.warn("Bundled file at '" + target + "' was modified and will be restored.");
					try {
						FileUtils.forceDelete(target);
					} catch (Exception e) {
						Logger.error(e, "Could not delete out of date bundled file at '" + target + "'.");
						throw new ShellLocateException(source, path,"Bundled executable could not be unpacked.");
					}
				}
			}

			if (!target.exists()) {
				// Unpacking the bundled executable
				Logger.info("Bundled executable was not yet unpacked. (expected at '" + path + "')");
				evictCache(path);
				try {
					// A missing version folder means this shell version was never unpacked for
					// this application version. The shell folder above it is then deleted,
					// removing other versions unpacked there, and is recreated just below.
					if (!target.getParentFile().exists()) {
						FileUtils.deleteQuietly(target.getParentFile().getParentFile());
					}
				} catch (Exception e) {
					Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + path + "')");
				}
				try {
					FileUtils.forceMkdir(target.getParentFile());
					FileUtils.copyURLToFile(resource, target);
					// Companion files are copied only together with a fresh executable, so a
					// deleted companion is restored only when the executable is unpacked again.
					unpackResources(platformDirectory(), getVersion().getUserString());
				} catch (Exception e) {
					Logger.error(e, "Bundled executable could not be unpacked. (target was '" + path + "')");
					throw new ShellLocateException(source, path,"Bundled executable could not be unpacked.");
				}
			}

			try {
				// Reads the whole file only to prove it is readable; the bytes are discarded.
				IOUtils.toByteArray(target.toURI());
			} catch (Exception e) {
				Logger.error(e, "Bundled executable could not be read. (location: '" + path + "')");
				throw new ShellLocateException(source, path,"Bundled executable could not be unpacked.");
			}

			try {
				// Copying from a resource writes a plain file, so the executable bit has to be set
				// separately on macOS and Linux.
				if (!target.canExecute()) {
					target.setExecutable(true);
				}
			} catch (Exception e) {
				Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + path + "')");
				throw new ShellLocateException(source, path, "Bundled executable could not be unpacked.");
			}

			Logger.debug("Path is '" + path + "'.");
			return path;
		} catch (Exception e) {
			// That's not an expected exception, just log it as a warning
			Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
			// Every exception from the body, including a ShellLocateException thrown above, lands
			// here and is rethrown with no path and the same message.
			throw new ShellLocateException(source, null, "Bundled executable could not be unpacked.");
		}
	}

	private URL bundledUrl() {
		String executableName = executableName();
		String versionString = getVersion().getUserString();

		// Example: on Windows for V50 this looks up "win/shell/5.0.x/" plus the executable name,
		// relative to BundledToolsContext's package.
		return Resources.getResource(BundledToolsContext.class,
			platformDirectory() + "/" + versionString + "/" + executableName);
	}

	private String platformDirectory() {
		String platform = null;
		if (Platform.isWindows()) {
			platform = "win";
		} else if (Platform.isMac()) {
			// ARM64 Macs use a separate resource folder from Intel Macs.
			if (Platform.isAarch64()) {
				platform = "aarch64-mac";
			} else {
				platform = "mac";
			}
		} else if (Platform.isLinux()) {
			platform = "linux";
		}
		return platform + "/shell";
	}

	@Override
	public String getDescription() {
		// Example: V50 gives "Bundled version 5_0" and VSH gives "Bundled 2_4_2"; nullToEmpty
		// covers a null version string.
		return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
	}
}
