package app.utils.docsview;

/**
 * How prominently a line of an operation's log shows: an ordinary line or a warning.
 */
public enum LogLevel
{
	NORMAL,
	WARNING
}
