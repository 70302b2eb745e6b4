package app.report;

/**
 * A paragraph of the report document, as a paragraph builder finishes it.
 */
public interface Paragraph {
}
