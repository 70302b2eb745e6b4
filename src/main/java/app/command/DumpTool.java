/*
 * Wraps the mongodump executable, rejecting versions below 3.0.0 when constructed and marking the
 * tool with the isLocalExcludedFromFullExport property. Its connection arguments are only the TLS
 * and authentication flags, and every option is rendered as one name="value" string. On ARM macOS
 * the command is prefixed with arch -x86_64. parseLine classifies each output line by trying
 * patterns in a fixed order and calling the first matching listener callback, falling back to
 * onInfo.
 */
package app.command;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.ToolOption;
import app.utils.Platform;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.tools.ToolException;
import t3.utils.tools.ToolSpec;

public class DumpTool extends CleanupTool {
    private static final MongoToolVersion MIN_VERSION = MongoToolVersion.of(3, 0, 0);

    @Override
    protected boolean isVersionSupported() throws CommandException {
        return getToolVersion().isAtLeast(MIN_VERSION);
    }

    public static DumpTool create(String executable, String version) throws CommandException {
        return new DumpTool(executable, version);
    }

    /**
     * The tool's path and version come from the ToolSpec the connection resolves through the
     * factory.
     */
    public static DumpTool create(Connection2 connection, ToolFactory fac) throws ToolException {
        ToolSpec tool = connection.resolveTool(fac);
        return create(tool.resolvePath(), tool.getVersionString());
    }

    protected DumpTool(String executable, String version) throws CommandException {
        super(executable, version);
        // The check runs after the superclass constructor, which makes the parsed version
        // available; an older version throws CommandException, showing the full version string.
        if (!isVersionSupported()) {
            MongoToolVersion v = getToolVersion();
            throw new CommandException("mongodump executable version is not supported: " + v.toFullString());
        }

        setProperty("isLocalExcludedFromFullExport", Boolean.TRUE);
    }

    @Override
    protected ProcessBuilder buildProcessBuilder(List cmdArgs) {
        ArrayList<String> prefixArgs = new ArrayList<>();
        if (Platform.isArmMacOs()) {
            prefixArgs.add("arch -x86_64");
        }

        return super.composeBuilder(prefixArgs, cmdArgs);
    }

    @Override
    protected List connectionArgs(Connection2 connection) {
        // TLS flags come before authentication flags; host arguments are not added here.
        List args = new ArrayList<>();
        args.addAll(ConnectionArgs.buildTlsArgs(this, connection));
        args.addAll(ConnectionArgs.buildAuthArgs(this, connection));
        return args;
    }

    @Override
    protected List convertArgs(List args) {
        // Each option becomes a single string such as --name="value" via
        // ConnectionArgs.formatOption, not a separate name and value.
        return ((List<ToolOption>) args).stream().map(ConnectionArgs::formatOption).collect(Collectors.toList());
    }

    public static void parseLine(String line, RestoreListener listener) {
        Logger.debug("Parsing line = |{0}|", line);
        // Null and empty lines produce no callback.
        if (Strings.isNullOrEmpty(line)) {
            // ignore
            return;
        }

        // WARNING: ignoring unsupported URI parameter 'replicaset'
        if (line.trim().endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'")) {
            return;
        }

        Matcher m;

        // Order matters: the first pattern that matches decides the callback, so more specific
        // patterns must stay before the catch-all ones.
        m = DumpOutputPatterns.progressPattern.matcher(line);
        if (m.find()) {
            try {
                listener.onProgress(
                        m.group("db"),
                        m.group("collection"),
                        Long.parseLong(m.group("done")),
                        Long.parseLong(m.group("total")));
                return;
            }
            catch(NumberFormatException e) {
                Logger.warn(e);
                // fall through
            }
        }

        m = DumpOutputPatterns.errorPattern.matcher(line);
        if (m.find()) {
            listener.onError(m.group("error"));
            return;
        }

        m = DumpOutputPatterns.unexpectedErrorPattern.matcher(line);
        if (m.find()) {
            // This pattern reports a fixed message rather than text taken from the line.
            listener.onError("Unexpected error");
            return;
        }

        m = DumpOutputPatterns.usersRolesPattern.matcher(line);
        if (m.find()) {
            listener.onInfo(line);
            return;
        }

        m = DumpOutputPatterns.repairCursorPattern.matcher(line);
        if (m.find()) {
            try {
                listener.onCollectionDone(m.group("db"), m.group("collection"), Long.parseLong(m.group("numOfDocs")));
                return;
            }
            catch (NumberFormatException e) {
                Logger.warn(e);
                // fall through
            }
        }

        m = DumpOutputPatterns.doneDumpingPattern.matcher(line);
        if (m.find()) {
            try {
                // A match here is reported to onCollectionFailure with the captured message and
                // document count.
                listener.onCollectionFailure(m.group("db"), m.group("collection"), m.group("message"), Long.parseLong(m.group("numOfDocs")));
                return;
            }
            catch (NumberFormatException e) {
                Logger.warn(e);
                // fall through
            }
        }

        // Each of these three patterns must define db, collection, message and path groups; an
        // unmatched path group gives an empty Optional.
        for (Pattern p : Arrays.asList(DumpOutputPatterns.writingRepairPattern, DumpOutputPatterns.metadataPattern,
                DumpOutputPatterns.writingArchivePattern)) {
            m = p.matcher(line);
            if (m.find()) {
                listener.onCollectionMessage(
                        m.group("db"), m.group("collection"), m.group("message"), Optional.ofNullable(m.group("path")));
                return;
            }
        }

        m = DumpOutputPatterns.emptyLinePattern.matcher(line);
        if (m.find()) {
            // ignore empty lines
            return;
        }

        m = DumpOutputPatterns.donePattern.matcher(line);
        if (m.find()) {
            listener.onIndexDone(m.group("db"), m.group("collection"), Long.parseLong(m.group("done")));
            return;
        }

        // Any line no pattern claimed is passed through unchanged as info.
        listener.onInfo(line);
    }
}
