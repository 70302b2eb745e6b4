/*
 * Chainable builder for a Paragraph: each method returns the builder until build ends the chain.
 */
package app.report;

import t3.f.analysis.FieldNode;

public interface ParagraphBuilder {
	ParagraphBuilder text(String text);
	ParagraphBuilder bold(String text);
	ParagraphBuilder number(String t);
	Paragraph build();
	ParagraphBuilder space();
	ParagraphBuilder field(FieldNode field);
}
