package app.command;

import java.util.regex.Pattern;

import t3.utils.dataio.parsing.ToolOutputPatterns;

/**
 * Whole-line patterns for the output of mongorestore, built from the shared fragments. RestoreTool
 * tries them in a fixed order, so a line that two patterns would match goes to the earlier one.
 */
public class RestorePatterns extends ToolOutputPatterns {

    private static final String start = "^\\s*" + linePrefix + "\\s*";

    /** A file path or other free text up to the end of the line. */
    private static final String sourcePattern = "(?<source>.*?)";

    public static final Pattern preparingPattern = Pattern.compile(
            start + "preparing collections to restore from\\s*$");

    /**
     * The done and total sizes carry their units, for example "1.5MB/20.0MB".
     */
    public static final Pattern progressPattern = Pattern.compile(
            start + progressVerb + "\\s+" + namespacePattern + "\\s+"
                    + namedGroup("\\d+(?:\\.\\d+)?", "done") + namedGroup("[KMGT]?B", "doneUnit") + "\\s*/\\s*"
                    + namedGroup("\\d+(?:\\.\\d+)?", "total") + namedGroup("[KMGT]?B", "totalUnit")
                    + "\\s+\\(" + percentPattern + "\\s*%\\)\\s*$");

    public static final Pattern restoringPattern = Pattern.compile(
            start + "restoring\\s+" + namespacePattern + "(?:\\s+from\\s+|\\s*$)" + sourcePattern + "\\s*$");

    public static final Pattern checkingPattern = Pattern.compile(
            start + "checking for collection data in\\s+.*$");

    public static final Pattern buildingListPattern = Pattern.compile(
            start + "building a list of (?:dbs and )?collections to restore from\\s+.*$");

    public static final Pattern restoringIndexPattern = Pattern.compile(
            start + "restoring indexes for collection\\s+" + namespacePattern + "(?:\\s+from\\s+|\\s*$)" + sourcePattern + "\\s*$");

    /** The namespace may be missing, in which case the db and collection groups are null. */
    public static final Pattern noIndexesPattern = Pattern.compile(
            start + "no indexes to restore(?:\\s+for collection\\s+" + namespacePattern + ")?\\s*$");

    public static final Pattern readingMetadataPattern = Pattern.compile(
            start + "reading metadata for\\s+" + namespacePattern + "(?:\\s+from\\s+|\\s*$)" + sourcePattern + "\\s*$");

    /**
     * An error line, with or without the namespace it concerns: the message group holds the whole
     * text, errorMessage the text after the namespace.
     */
    public static final Pattern errorPattern = Pattern.compile(
            start + "(?<message>(?:" + namespacePattern + ":\\s*)?(?<errorMessage>error\\b.*))$");

    /** "finished restoring db.coll (12 documents, 0 failures)". */
    public static final Pattern docsFailurePattern = Pattern.compile(
            start + "(?<message>finished restoring\\s+" + namespacePattern + "\\s+\\("
                    + namedGroup(numberPattern, "numOfDocs") + "\\s+documents?,\\s+"
                    + namedGroup(numberPattern, "numOfFailures") + "\\s+failures?\\))\\s*$");

    /** Lines about users and roles, which never carry a collection summary. */
    public static final Pattern ignoredPattern = Pattern.compile(
            start + "(?:restoring users from|restoring roles from|restoring users and roles)\\b.*$");

    /** The closing summary, after which the last collection summary is reported. */
    public static final Pattern flushPattern = Pattern.compile(
            start + "\\d+ document\\(s\\) restored successfully\\.\\s+\\d+ document\\(s\\) failed to restore\\.\\s*$");

    public static final Pattern doneDumpingPattern = Pattern.compile(
            start + "done\\s*$");

    public static final Pattern clusteredIndexPattern = Pattern.compile(
            start + ".*\\b" + namespacePattern + ".*\\bclustered ?index\\b.*$", Pattern.CASE_INSENSITIVE);

    public static final Pattern firstErrorPattern = Pattern.compile(
            start + "Failed:\\s*(?<message>.*)$");

    public static final Pattern secondErrorPattern = Pattern.compile(
            "^\\s*(?<message>(?:panic|fatal error):.*)$");

    public static final Pattern skippedPattern = Pattern.compile(
            start + "(?:skipping|don't know what to do with)\\b.*$");

    public static final Pattern emptyLinePattern = Pattern.compile(
            start + "$");

    /** Notes about the tool's own settings, which say nothing about the restore. */
    public static final Pattern ignoredLinePattern = Pattern.compile(
            start + "(?:using write concern|using default|the --db and --collection args should only be used)\\b.*$");

    /**
     * Converts a size such as "1.5" "MB" to bytes, with 1024 per step.
     */
    public static long toBytes(String value, String unit) {
        double amount = Double.parseDouble(value);
        int steps = "BKMGT".indexOf(unit.charAt(0));
        if (unit.length() == 1) {
            steps = 0;
        }
        return (long) (amount * Math.pow(1024, steps));
    }
}
