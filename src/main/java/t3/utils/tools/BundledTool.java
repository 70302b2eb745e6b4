/*
 * Unpacks an executable shipped as a classpath resource into a folder for the running app version
 * and returns its path, restoring the file when the copy on disk no longer matches the resource.
 * getBundledResource builds the resource path from platformFolder, the version's user string and
 * the tool name, and getExecutablePath builds the matching target path under the data dir.
 * resolvePath compares MD5 digests of the two copies, which are cached in the shared
 * signatureCache. It deletes a copy that differs, unpacks the tool and its notices file when
 * absent, then checks that the file can be read and marks it executable. isAvailable only tests
 * whether the resource exists.
 */
package t3.utils.tools;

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

/**
 * This class is responsible for unpacking a tool that was bundled with 3T.
 * Bundled tools are located at `{platform}/tools/{version}/{toolName}` next to {@link BundledToolsContext}.
 * When unpacked, they are located at `{3T}/third-party/{app-version}/tools/{version}/{toolName}`.
 */
public class BundledTool extends ToolSpec {

    /**
     * Maps a string key to an MD5 digest and is shared by all instances and threads. On-disk
     * entries are keyed by path plus '$' plus modification time, so a changed file gets a new key
     * and is hashed again; bundled entries are keyed by resource URL.
     */
    private static final Map signatureCache = new ConcurrentHashMap();

    BundledTool(String toolName, ToolVersion version) {
        super(toolName, ToolSource.BUNDLED, version);
    }

    @Override
    public boolean isAvailable() {
        // Guava's Resources.getResource throws IllegalArgumentException when the resource is
        // missing, so any failure here means the tool is not bundled for this platform and
        // version.
        try {
            return getBundledResource() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static void evictSignature(String key) {
        signatureCache.remove(key);
    }

    private static byte[] cachedSignature(String key, Supplier supplier) {
        // computeIfAbsent reads and hashes at most once per key; if md5Digest returns null,
        // nothing is stored and the next call tries again.
        return (byte[]) signatureCache.computeIfAbsent(key, k ->
                md5Digest(supplier)
        );
    }

    @SuppressFBWarnings(
            value = "WEAK_MESSAGE_DIGEST_MD5",
            justification = "MD5 is only used for generating a checksum")
    private static byte[] md5Digest(Supplier supplier) {
        try {
            // A RuntimeException thrown by the supplier, wrapping an IOException from the read,
            // passes through to the caller of cachedSignature.
            return MessageDigest.getInstance("MD5").digest((byte[]) supplier.get());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private void unpackNotices(String platform, String version) {
        try {
            unpackResource(platform, version, "THIRD-PARTY-NOTICES");
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack resource files");
        }
    }

    private void unpackResource(String platform, String version, String filename) {
        // The copy is skipped when the target already exists, so a notices file is written once
        // per app version and tool version.
        File resourceFile = toolFile(version, filename);
        if (resourceFile.exists()) {
            return;
        }
        try {
            String base = platform;
            if (version != null) {
                base += "/" + version;
            }
            // Example: platform "linux/tools", version "4.2.x" and filename THIRD-PARTY-NOTICES
            // read the resource linux/tools/4.2.x/THIRD-PARTY-NOTICES relative to
            // BundledToolsContext; a failure is only logged.
            FileUtils.copyURLToFile(Resources.getResource(BundledToolsContext.class, base + "/" + filename), resourceFile);
        } catch (Exception e) {
            Logger.error(e, "Couldn't unpack bundled third-party resource: " + filename);
        }
    }

    private File toolFile(String version, String filename) {
        // Gives {data dir}/third-party/{app version id}/tools/{version}/{filename}; the result of
        // findDataDir is dereferenced here, so it must not be null.
        return Paths.get(AppDataLocations.findDataDir().toAbsolutePath().toString(), "third-party",
            AppInfo.getInstance().getVersionId(), "tools",  version, filename).toFile();
    }

    @Override
    public String getExecutablePath() {
        // Adds .exe only on Windows, matching the name getBundledResource looks up, so on Linux
        // the file lands at, for example, .../tools/4.2.x/mongo.
        String fileName = toolName + (Platform.isWindows() ? ".exe" : "");
        return toolFile(getVersion().getUserString(), fileName).toString();
    }

    @Override
    public String resolvePath() throws ToolException {
        try {
            String unpackedPath = getExecutablePath();
            URL bundledURL = getBundledResource();
            File unpacked = new File(unpackedPath);
            // Delete the unpacked file if it differs from the bundled one
            if (unpacked.exists()) {
                // Starts empty so that, if hashing the on-disk file fails, the comparison below
                // sees a mismatch and the file is replaced.
                byte[] onDiskSignature = new byte[0];
                try {
                    onDiskSignature = cachedSignature(unpackedPath + "$" + unpacked.lastModified(), () -> {
                        try {
                            return IOUtils.toByteArray(unpacked.toURI());
                        } catch (IOException ioe) {
                            throw new RuntimeException(ioe);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e, "Could not determine signature of file at '" + unpackedPath + "'.");
                }
                byte[] bundledSignature;
                try {
                    // bundledURL cannot be null here, because getBundledResource throws for a
                    // missing resource and the outer catch turns that into a ToolException.
                    bundledSignature = cachedSignature(bundledURL.toString(), () -> {
                        try {
                            return IOUtils.toByteArray(bundledURL);
                        } catch (IOException ioe) {
                            throw new RuntimeException(ioe);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e, "Could not determine signature of resource at '" + bundledURL.toString() + "'.");
                    throw new ToolException(source, unpackedPath, "Bundled executable could not be unpacked.");
                }
                // A differing file is deleted rather than overwritten, so that the unpack branch
                // below runs for it.
                if (!Arrays.equals(bundledSignature, onDiskSignature)) {
                    Logger.warn("Bundled file at '" + unpacked + "' was modified and will be restored.");
                    try {
                        FileUtils.forceDelete(unpacked);
                    } catch (Exception e) {
                        Logger.error(e, "Could not delete out of date bundled file at '"+unpacked+"'.");
                        throw new ToolException(source, unpackedPath, "Bundled executable could not be unpacked.");
                    }
                }
            }
            if (!unpacked.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + unpackedPath + "')");
                evictSignature(unpackedPath);
                try {
                    // Example: for .../tools/4.2.x/mongo the parent is the 4.2.x folder and the
                    // grandparent is tools, so deleting tools drops every other tool version
                    // unpacked for this app version.
                    if (!unpacked.getParentFile().exists()) {
                        // The version-specific directory didn't exist yet, so remove any other old version directories
                        // before creating it.
                        FileUtils.deleteQuietly(unpacked.getParentFile().getParentFile());
                    }
                } catch (Exception e) {
                    Logger.error(e, "Previous bundled executables could not be deleted. (target was '" + unpackedPath + "')");
                }
                try {
                    // forceMkdir recreates the folders that the step above may have removed before
                    // the copy.
                    FileUtils.forceMkdir(unpacked.getParentFile());
                    FileUtils.copyURLToFile(bundledURL, unpacked);
                    unpackNotices(platformFolder(), getVersion().getUserString());
                } catch (Exception e) {
                    Logger.error(e, "Bundled executable could not be unpacked. (target was '" + unpackedPath + "')");
                    throw new ToolException(source, unpackedPath, "Bundled executable could not be unpacked.");
                }
            }
            try {
                // Reads the whole file only to prove it is readable; the bytes are discarded.
                IOUtils.toByteArray(unpacked.toURI());
            } catch (Exception e) {
                Logger.error(e, "Bundled executable could not be read. (location: '" + unpackedPath + "')");
                throw new ToolException(source, unpackedPath, "Bundled executable could not be unpacked.");
            }
            try {
                if (!unpacked.canExecute()) {
                    unpacked.setExecutable(true);
                }
            } catch (Exception e) {
                Logger.error(e, "Bundled executable could not be marked as executable. (location: '" + unpackedPath + "')");
                throw new ToolException(source, unpackedPath, "Bundled executable could not be unpacked.");
            }
            Logger.debug("Path is '" + unpackedPath + "'.");
            return unpackedPath;
        } catch (Exception e) {
            // The ToolExceptions thrown above are Exceptions too, so they are caught here and
            // replaced by one with an empty detail, because ToolException trims a null detail to
            // empty.
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ToolException(source, null, "Bundled executable could not be unpacked.");
        }
    }

    private URL getBundledResource() {
        String executable = toolName + (Platform.isWindows() ? ".exe" : "");
        String versionFolder = getVersion().getUserString();
        // Example: tool mongo with V42 on Linux resolves linux/tools/4.2.x/mongo.
        return Resources.getResource(BundledToolsContext.class, platformFolder() + "/" + versionFolder + "/" + executable);
    }

    private String platformFolder() {
        // Maps the OS to a resource folder: win, mac, aarch64-mac on ARM64 Macs, or linux.
        String platform = null;
        if (Platform.isWindows()) {
            platform = "win";
        } else if (Platform.isMac()) {
            if (Platform.isAarch64()) {
                platform = "aarch64-mac";
            } else {
                platform = "mac";
            }
        } else if (Platform.isLinux()) {
            platform = "linux";
        }
        // Bundled tools live under the platform's tools/ folder
        return platform + "/tools";
    }

    @Override
    public String getKindLabel() {
        // Example: the version string of V42, "version 4.2", gives "Bundled version 4_2";
        // nullToEmpty turns a null version string into "Bundled ".
        return "Bundled "+ Strings.nullToEmpty(getVersionString()).replace(".", "_");

    }
}
