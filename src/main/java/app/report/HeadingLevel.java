package app.report;

/**
 * Lists the allowed headings levels.
 *
 */
public enum HeadingLevel {
	/**
	 * Nine levels in order, so ordinal 0 is Heading1.
	 */
	Heading1,
	Heading2,
	Heading3,
	Heading4,
	Heading5,
	Heading6,
	Heading7,
	Heading8,
	Heading9
	;
}
