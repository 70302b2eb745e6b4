/*
 * Restore-tool wrapper that inherits host-argument cleanup from CleanupTool and adds TLS and
 * authentication arguments. On ARM macOS it runs the executable through x86_64 emulation.
 * processOutputLine tests the RestorePatterns in a fixed order; the first match decides the
 * LogListener call, and unmatched lines become warnings. A failure summary is held in a static
 * deferred action until a flush line arrives, so that state is shared across all instances and
 * calls.
 */
package app.command;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.Platform;
import app.utils.ToolOption;
import app.utils.connman.Connection2;
import app.utils.docsview.LogLevel;
import t3.utils.tools.ToolException;
import t3.utils.tools.ToolSpec;

public class RestoreTool extends CleanupTool {

    // reported once the line that completes a failure summary has been read
    static Runnable deferredAction = null;

    /**
     * Create an instance of the restore tool
     */
    public static RestoreTool create(String path, String versionString) throws CommandException {
        return new RestoreTool(path, versionString);
    }

    /**
     * Uses the path and version string resolved from the connection's tool spec; the constructor
     * then validates both as in MongoTool.
     */
    public static RestoreTool createFromConnection(Connection2 c, ToolFactory toolFactory) throws ToolException {
        ToolSpec spec = c.resolveSpec(toolFactory);
        return create(spec.resolvePath(), spec.getVersionString());
    }

    /**
     * Construct the mongotool interface to mongorestore
     */
    private RestoreTool(String path, String versionString) throws CommandException {
        super(path, versionString);
    }

    @Override
    protected ProcessBuilder buildProcessBuilder(List args) {
        List prefix = new ArrayList();
        // Produces the command arch -x86_64 <tool> ..., which runs the tool under x86_64
        // translation.
        if (Platform.isArmMacOs()) {
            prefix.add("arch");
            prefix.add("-x86_64");
        }

        return super.composeBuilder(prefix, args);
    }

    @Override
    protected List convertArgs(List args) {
        // Each option is formatted by ConnectionArgs.formatOption; Windows quoting is applied
        // later in composeBuilder.
        return ((List<ToolOption>) args).stream().map(ConnectionArgs::formatOption).collect(Collectors.toList());
    }

    @Override
    protected List connectionArgs(Connection2 conn) {
        // Final argument order is TLS, auth, then the host arguments and caller options added by
        // CleanupTool.startProcess.
        List args = new ArrayList();
        args.addAll(ConnectionArgs.buildTlsArgs(this, conn));
        args.addAll(ConnectionArgs.buildAuthArgs(this, conn));
        return args;
    }


    public static void processOutputLine(String line, LogListener logListener) {

        // Null and empty lines are skipped before any pattern is tried.
        if (Strings.isNullOrEmpty(line)) {
            return;
        }
        // The unsupported replicaset URI parameter warning is dropped rather than reported.
        if (line.trim().endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'")) {
            return;
        }
        if (RestorePatterns.preparingPattern.matcher(line).find()) {
            logListener.logText("Preparing collections to restore from", LogLevel.NORMAL);
            return;
        }
        // Done and total are converted to bytes from separate number and unit groups before being
        // reported.
        Matcher matcher = RestorePatterns.progressPattern.matcher(line);
        if (matcher.find()) {
            long done = RestorePatterns.toBytes(matcher.group("done"), matcher.group("doneUnit"));
            long total = RestorePatterns.toBytes(matcher.group("total"), matcher.group("totalUnit"));

            logListener.logProgress(matcher.group("db"), matcher.group("collection"), done, total);
            return;
        }
        matcher = RestorePatterns.restoringPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            // The source clause is added only when the trimmed source is non-empty, e.g.
            // 'Restoring from dump/db/coll.bson'; otherwise the text is just 'Restoring'.
            logListener.logMessage(matcher.group("db"), matcher.group("collection"), "Restoring" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        if (RestorePatterns.checkingPattern.matcher(line).find()) {
            logListener.logText("Checking for collection data", LogLevel.NORMAL);
            return;
        }
        if (RestorePatterns.buildingListPattern.matcher(line).find()) {
            logListener.logText("Building a list of collections to restore", LogLevel.NORMAL);
            return;
        }
        matcher = RestorePatterns.restoringIndexPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            logListener.logMessage(matcher.group("db"), matcher.group("collection"), "Restoring index" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        matcher = RestorePatterns.noIndexesPattern.matcher(line);
        if (matcher.find()) {
            String database = matcher.group("db");
            String collection = matcher.group("collection");
            // Either group may be absent; only a full namespace produces a message, otherwise the
            // line is consumed silently.
            if (database != null && collection != null) {
                logListener.logMessage(database, collection, "No indexes to restore for collection " + database + "." + collection);
            }

            return;
        }
        matcher = RestorePatterns.readingMetadataPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            logListener.logMessage(matcher.group("db"), matcher.group("collection"), "Reading metadata" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        matcher = RestorePatterns.errorPattern.matcher(line);
        if (matcher.find()) {
            String db = matcher.group("db");
            String collection = matcher.group("collection");
            // With a namespace, the errorMessage group is logged against that collection;
            // otherwise the whole message group is logged as a warning.
            if (db != null && collection != null) {
                logListener.logWithLevel(db, collection, matcher.group("errorMessage"), LogLevel.WARNING);
            } else {
                logListener.logAt(matcher.group("message"), LogLevel.WARNING);
            }

            return;
        }
        matcher = RestorePatterns.docsFailurePattern.matcher(line);
        if (matcher.find()) {
            String db = matcher.group("db");
            String collection = matcher.group("collection");
            String message = matcher.group("message");
            String numOfDocs = matcher.group("numOfDocs");
            String numOfFailures = matcher.group("numOfFailures");

            // Replaces any summary still pending, and runs only on the next flush line. It
            // captures this call's logListener, so it reports there even if the flush arrives
            // through another listener.
            deferredAction = () -> {
                logListener.logDetail(db, collection, message, numOfDocs, numOfFailures);
            };
            return;
        }

        // The first match wins, so reordering these checks can change how a line that fits several
        // patterns is reported.
        if (RestorePatterns.ignoredPattern.matcher(line).find()) {
            return;
        }
        // Runs the pending summary once and clears it; with nothing pending, the line is just
        // consumed.
        if (RestorePatterns.flushPattern.matcher(line).find()) {
            if (deferredAction != null) {
                deferredAction.run();
                deferredAction = null;
            }
            return;
        }
        if (RestorePatterns.doneDumpingPattern.matcher(line).find()) {
            return;
        }
        matcher = RestorePatterns.clusteredIndexPattern.matcher(line);
        if (matcher.find()) {
            logListener.logError(matcher.group("db") + "." + matcher.group("collection") + " contains Clustered Index, which is not supported on MongoDB server versions < 5.3. Consider using --noOptionsRestore option.");
            return;
        }
        // The two generic error patterns are tried in order, and the first match logs its message
        // group as an error.
        Iterator<Pattern> iterator = Arrays.asList(RestorePatterns.firstErrorPattern, RestorePatterns.secondErrorPattern).iterator();
        while (iterator.hasNext()) {
            Pattern pattern = (Pattern) iterator.next();

            matcher = pattern.matcher(line);
            if (matcher.find()) {
                logListener.logError(matcher.group("message"));
                return;
            }
        }
        if (RestorePatterns.skippedPattern.matcher(line).find()) {
            return;
        }
        if (RestorePatterns.emptyLinePattern.matcher(line).find()) {
            return;
        }
        if (RestorePatterns.ignoredLinePattern.matcher(line).find()) {
            return;
        }
        // Any line not recognised above reaches the listener as a warning with its original text.
        logListener.logWarning(line);

    }

}
