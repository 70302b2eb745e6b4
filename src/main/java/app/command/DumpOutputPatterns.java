/*
 * Regular expressions for lines printed by a dump tool, each anchored to the whole line. They are
 * built from fragments such as linePrefix, namespacePattern and countPattern inherited from
 * ToolOutputPatterns. Most of them capture the readable text in a named group called message.
 */
package app.command;

import java.util.regex.Pattern;

import t3.utils.dataio.parsing.ToolOutputPatterns;

public class DumpOutputPatterns extends ToolOutputPatterns {

    /**
     * Greedy catch-all for the rest of the line; it is concatenated into the patterns below
     * through its source text, so each of them contains the path group once.
     */
    public static final Pattern pathPattern = Pattern.compile("(?<path>.*)");

    public static final Pattern repairCursorPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>repair\\s+cursor\\s+found\\s" + countPattern + "\\s+in\\s+" + namespacePattern + ")\\s*$");

    public static final Pattern writingRepairPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>writing\\s+repair\\s+of\\s+" + namespacePattern + "\\s+to\\s+" + pathPattern + ")\\s*$");

    /**
     * After exactly one whitespace character, either 'to archive' or plain 'to' may precede the
     * path; the archive wording is tried first, so it is not left inside the path group.
     */
    public static final Pattern writingArchivePattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>writing\\s+" + namespacePattern + "\\s{1}((to archive)|(to))\\s+" + pathPattern + ")\\s*$");

    public static final Pattern metadataPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>writing\\s+" + namespacePattern + "\\s+metadata\\s+to\\s+" + pathPattern + ")\\s*$");

    public static final Pattern doneDumpingPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>done\\s+dumping\\s+" + namespacePattern + "\\s+\\(" + countPattern + "\\))\\s*$");

    /**
     * Matches a line holding only the prefix and trailing whitespace, with no message after it.
     */
    public static final Pattern emptyLinePattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s+$");

    /**
     * A namespace followed by a bare count in the done group, with no total.
     */
    public static final Pattern donePattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s+" + namespacePattern + "\\s+" + namedGroup(numberPattern, "done") + "$");

    public static final Pattern usersRolesPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*(?<message>dumping\\s+users\\s+and\\s+roles\\s+for\\s+" + databasePattern + ")\\s*$");


    /**
     * Captures the done and total counts and the percentage in separate named groups, after a verb
     * fragment and a namespace.
     */
    public static final Pattern progressPattern = Pattern.compile(
            "^\\s*" + linePrefix + "\\s*" + progressVerb + "\\s+" + namespacePattern + "\\s+" + namedGroup(numberPattern, "done") + "\\s*/\\s*" + namedGroup(numberPattern, "total") + "\\s+\\(" + namedGroup(percentPattern, "percentageDone") + "\\s*%\\)\\s*$"
    );

}
