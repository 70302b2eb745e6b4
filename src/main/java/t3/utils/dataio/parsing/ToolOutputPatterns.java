package t3.utils.dataio.parsing;

import java.util.regex.Pattern;

/**
 * Regular-expression fragments for the output lines of the mongodump and mongorestore tools,
 * which begin with a timestamp such as "2024-05-01T10:15:30.123+0000" and name collections as
 * "db.collection". The tools' pattern classes build whole-line patterns from these.
 */
public class ToolOutputPatterns
{
	/** The timestamp that starts every tool output line. */
	public static final String linePrefix = "(?<time>\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?(?:Z|[+-]\\d{2}:?\\d{2})?)";

	public static final String databasePattern = "(?<db>[^.\\s]+)";

	/** "db.collection"; the collection part may itself contain dots but no whitespace. */
	public static final String namespacePattern = databasePattern + "\\.(?<collection>\\S+?)";

	/** A document count, as in "12 documents". */
	public static final String countPattern = "(?<numOfDocs>\\d+)(?:\\s+documents?)?";

	public static final String numberPattern = "\\d+";

	public static final String percentPattern = "\\d+(?:\\.\\d+)?";

	/** The progress bar that starts a progress line, as in "[######..................]". */
	public static final String progressVerb = "\\[[#.]*\\]";

	/** "Failed: reason", the line a tool prints before it exits on an error. */
	public static final Pattern errorPattern = Pattern.compile(
			"^\\s*" + linePrefix + "\\s*Failed:\\s*(?<error>.*)$");

	/** A crash of the tool itself rather than a reported failure. */
	public static final Pattern unexpectedErrorPattern = Pattern.compile("^\\s*(?:panic:|fatal error:)");

	/**
	 * @return the pattern wrapped in a named group
	 */
	public static String namedGroup(String pattern, String name)
	{
		return "(?<" + name + ">" + pattern + ")";
	}
}
