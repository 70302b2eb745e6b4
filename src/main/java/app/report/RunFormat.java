package app.report;

/**
 * The formatting of a run of text: how a run with this formatting starts, up to and including
 * its opening {@code <w:t>}.
 */
interface RunFormat {
	String getRunStart();
}
