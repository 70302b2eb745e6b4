/*
 * Markdown decorator that removes almost all formatting. Most open and close hooks append nothing,
 * so the rendered output keeps only the text. Paragraph ends become blank lines. Headlines and
 * images are marked with a literal token instead of tags.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.Decorator;

class MarkdownDecorator implements Decorator {
	final MarkupViewerDialog owner;

	MarkdownDecorator(MarkupViewerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void openParagraph(StringBuilder out) {
	}

	@Override
	public void closeParagraph(StringBuilder out) {
		// Two newlines make each paragraph end with one blank line, so "a\n\nb" comes out as "a",
		// a blank line, then "b".
		out.append("\n\n");
	}

	@Override
	public void openBlockquote(StringBuilder out) {
	}

	@Override
	public void closeBlockquote(StringBuilder out) {
	}

	@Override
	public void openCodeBlock(StringBuilder out) {
	}

	@Override
	public void closeCodeBlock(StringBuilder out) {
	}

	@Override
	public void openCodeSpan(StringBuilder out) {
	}

	@Override
	public void closeCodeSpan(StringBuilder out) {
	}

	@Override
	public void openHeadline(StringBuilder out, int level) {
		// The start of each headline is prefixed with the literal token; closeHeadline appends
		// nothing after it.
		out.append("<REMOVE");
	}

	@Override
	public void closeHeadline(StringBuilder out, int level) {
	}

	@Override
	public void openStrong(StringBuilder out) {
	}

	@Override
	public void closeStrong(StringBuilder out) {
	}

	@Override
	public void openEmphasis(StringBuilder out) {
	}

	@Override
	public void closeEmphasis(StringBuilder out) {
	}

	@Override
	public void openSuper(StringBuilder out) {
	}

	@Override
	public void closeSuper(StringBuilder out) {
	}

	@Override
	public void openOrderedList(StringBuilder out) {
	}

	@Override
	public void closeOrderedList(StringBuilder out) {
	}

	@Override
	public void openUnorderedList(StringBuilder out) {
	}

	@Override
	public void closeUnorderedList(StringBuilder out) {
	}

	@Override
	public void openListItem(StringBuilder out) {
	}

	@Override
	public void closeListItem(StringBuilder out) {
	}

	@Override
	public void horizontalRuler(StringBuilder out) {
	}

	@Override
	public void openLink(StringBuilder out) {
	}

	@Override
	public void closeLink(StringBuilder out) {
	}

	@Override
	public void openImage(StringBuilder out) {
		// Together with closeImage, each image becomes the token, then whatever txtmark writes
		// between the two calls, then ">".
		out.append("<REMOVE");
	}

	@Override
	public void closeImage(StringBuilder out) {
		out.append(">");
	}
}
