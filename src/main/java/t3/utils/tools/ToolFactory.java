/*
 * Builds tool specs: bundled ones cached by name and version, PATH lookups, and user-specified
 * paths. It chooses between them either by availability or by parsing a serialized spec. resolve
 * prefers a bundled tool whose resource exists and falls back to the PATH, while findTool first
 * asks the preferences for an override. parseSpec reads the format that ToolSpec.describeSpec
 * writes. cleanThirdPartyTask returns a job that removes unpacked tool folders left by other app
 * versions.
 */
package t3.utils.tools;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.preferences.AppPreferences;

public class ToolFactory implements app.command.ToolFactory {

    /**
     * Splits name:source:version|path; the name and source may not contain a colon, and the
     * version may not contain a pipe. Example: mongo:user_specified:AUTO|/usr/bin/mongo gives
     * mongo, user_specified, AUTO and /usr/bin/mongo.
     */
    private static final Pattern TOOL_SPEC_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");
    /**
     * Keys are commons-math Pair(name, version) objects compared on both elements; values are
     * BundledTool instances.
     */
    private static final Map bundledCache = new HashMap();

    // Resolves it on path
    public static ToolSpec onPath(String name) {
        return new OnPathTool(name);
    }

    public static ToolSpec bundled(String name) {
        return bundled(name, null);
    }

    private static boolean isNotDefault(ToolVersion version) {
        return !version.equals(ToolVersion.DEFAULT);
    }

    public static ToolSpec bundled(String name, ToolVersion version) {
        var tool = (BundledTool) bundledCache.get(new Pair(name, version));
        if (tool == null) {
            // If the version is null or not the default one, we resolve it using the current preference
            if (version == null || isNotDefault(version)) {
                // Only an exact DEFAULT survives; null or any other version becomes the default
                // version from the preferences.
                version = AppPreferences.getInstance().getDefaultVersion();
            }
            tool = new BundledTool(name, version);
            bundledCache.put(new Pair(name, version), tool);
        }
        return tool;
    }

    public static ToolSpec userSpecified(String name, String userPath) {
        return new UserSpecifiedTool(name, userPath);
    }

    public static Runnable cleanThirdPartyTask() {
        return () -> {
            var dataDir = AppDataLocations.findDataDir();
            if (dataDir == null) {
                // The .3T directory does not even exists
                Logger.debug("No .3T/ directory found, terminating cleanup process.");
                return;
            }
            String thirdPartyPath = Paths.get(dataDir.toAbsolutePath().toString(), "third-party").toString();
            File thirdParty = new File(thirdPartyPath);
            if (!thirdParty.exists()) {
                Logger.debug("No .3T/third-party/ directory found, terminating cleanup process.");
                return;
            }
            if (!thirdParty.isDirectory()) {
                Logger.warn("Unexpected file found. This file supposed to be a directory instead of file. " +
                        thirdParty.getAbsolutePath());
                return;
            }

            // listFiles returns null on an I/O error, and children also stays null after the
            // SecurityException logged here; both cases end the task at the next check.
            File[] children = null;
            try {
                children = thirdParty.listFiles();
            } catch (SecurityException e) {
                Logger.error(e, "Failed to read children files/directories under '.3T/third-party'");
            }

            if (children == null) return;
            List removedDirs = new ArrayList<>();
            List removedFiles = new ArrayList<>();
            // Keeps the entry named for the running app version, which holds the tools that
            // resolvePath unpacks, and the entry named 100.0.0; every other file or folder is
            // deleted.
            for (var child : children) {
                // Do not remove the current directory
                if ("100.0.0".equals(child.getName()) || AppInfo.getInstance().getVersionId().equals(child.getName())) {
                    continue;
                }

                if (!child.isDirectory()) {
                    String name = child.getName();
                    try {
                        // Files.delete throws on failure, so only names that were actually removed
                        // are collected; a failure is logged and the loop goes on.
                        Files.delete(child.toPath());
                        removedFiles.add(name);
                    }  catch (IOException e) {
                        Logger.warn(e, "Failed to remove unexpected file under third-party: " + name);
                    }
                } else {
                    String name = child.getName();
                    try {
                        // Deletes the folder recursively; catching IllegalArgumentException as
                        // well as IOException keeps one failing child from stopping the rest.
                        FileUtils.deleteDirectory(child);
                        removedDirs.add(name);
                    } catch (IOException | IllegalArgumentException e) {
                        Logger.error(e, "Failed to remove directory " + name);
                    }
                }
            }

            if (!removedDirs.isEmpty()) {
                String noun;
                // Example: two removed folders log "Removed 2 directories: [a, b]".
                if (removedDirs.size() == 1) {
                    noun = "directory";
                } else {
                    noun = "directories";
                }
                Logger.info("Removed "+removedDirs.size()+" "+noun+": "+removedDirs);
            }
            if (!removedFiles.isEmpty()) {
                Logger.info("Removed "+ TextUtils.pluralize(removedFiles.size(), "file")+": "+removedFiles);
            }
        };
    }

    public static ToolSpec mongo() {
        return findTool("mongo");
    }

    private static String findMacJavaPath() {
        // Returns the first java.library.path entry, split on ':', that ends in /Contents/Java, or
        // null when the property is unset or no entry matches.
        String path = System.getProperty("java.library.path");
        if (path != null) {
            path = Arrays.stream(path.split(":"))
                    .filter(it -> it.endsWith("/Contents/Java"))
                    .findFirst()
                    .orElse(null);
        }
        return path;
    }

    public static Optional macJavaPath() {
        // Either of the system properties T3Machine or 3TMachine, set to any value, makes this
        // return empty.
        String t3Machine = System.getProperty("T3Machine");
        boolean is3t = t3Machine != null;
        if (t3Machine == null) {
            // Check in 3TMachine too
            t3Machine = System.getProperty("3TMachine");
            is3t = t3Machine != null;
        }
        // Only a Mac without those properties gets a path, and a blank path is reported as empty.
        if (Platform.isMac() && !is3t) {
            String path = findMacJavaPath();
            return !Strings.nullToEmpty(path).trim().isEmpty() ? Optional.of(path) : Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * The tool of the given name as {@link #resolve} finds it: bundled when available, otherwise
     * on the PATH.
     */
    @Override
    public ToolSpec createTool(String name) {
        return resolve(name);
    }

    /**
     * Checks the bundled tool for the default version from the preferences, since bundled(name)
     * passes a null version.
     */
    public static boolean isBundledAvailable(String name) {
        return bundled(name).isAvailable();
    }

    /**
     * Example: if the bundled mongo resource is missing for this platform and version, this
     * returns an OnPathTool for mongo, whose existence is only checked later by resolvePath.
     */
    public static ToolSpec resolve(String command) {
        if (isBundledAvailable(command)) {
            return bundled(command);
        }
        return onPath(command);
    }

    /**
     * As {@link #resolve(String)}, with the bundled tool of the given version.
     */
    public static ToolSpec resolve(String command, ToolVersion version) {
        ToolSpec tool = bundled(command, version);
        return tool.isAvailable() ? tool : onPath(command);
    }

    /**
     * @see #resolve
     * @see #isBundledAvailable
     * */
    @Deprecated
    public static ToolSpec findTool(String name) {
        // 1. Override?
        ToolSpec tool = AppPreferences.getInstance().findOverride(name);
        if (tool == null) {
            // 2. Packed?
            tool = bundled(name);
            if (!tool.isAvailable()) {
                // 3. In PATH?
                tool = onPath(name);
            }
        }
        return tool;
    }

    public static ToolSpec parseSpec(String spec, boolean parseVersion) {
        // Returns null for a null or empty spec, or for one the pattern does not match.
        if (Strings.isNullOrEmpty(spec)) return null;
        Matcher m = TOOL_SPEC_PATTERN.matcher(spec);
        if (m.find()) {
            String toolName = m.group(1);
            String toolSourceKey = m.group(2);
            ToolSource toolSource = ToolSource.fromPropertiesKey(toolSourceKey);

            // An unknown or empty source key falls back to bundled, which in turn falls back to
            // the PATH when no bundled resource exists for the default version.
            if (toolSource == null) {
                toolSource = ToolSource.BUNDLED;
            }
            if (toolSource == ToolSource.BUNDLED && !isBundledAvailable(toolName)) {
                toolSource = ToolSource.ON_PATH;
            }

            // Without parseVersion the default from the preferences is used; a bundled result is
            // switched to DEFAULT below either way.
            ToolVersion version = AppPreferences.getInstance().getDefaultVersion();
            if (parseVersion) {
                String versionKey = m.group(3);
                version = ToolVersion.fromPropertyString(versionKey);
            }

            // Force bundled tool to use the default version
            if (toolSource == ToolSource.BUNDLED && version != ToolVersion.DEFAULT) {
                version = ToolVersion.DEFAULT;
            }

            String userPath = m.group(4);

            // The userPath group, which may be empty, matters only for USER_SPECIFIED; ON_PATH
            // reaches the default branch.
            switch (toolSource) {
                case BUNDLED:
                    return bundled(toolName, version);
                case USER_SPECIFIED:
                    return userSpecified(toolName, userPath);
                default:
                    return onPath(toolName);
            }
        }
        return null;
    }
}
