package app.report;

/**
 * The paragraph styles of the Word template that the report's templates are cut from; a
 * template names its style in its error messages.
 */
public enum WordStyle {
	Heading1
}
