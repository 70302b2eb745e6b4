/*
 * Serves content assist for one query editor. On each request it reads the partial name before the
 * cursor and asks its MongoQuery for candidates starting with it. It then turns each candidate
 * into a proposal that replaces that partial name. The auto-suggest flag decides whether typing
 * one of the activation characters opens proposals by itself.
 */
package t3.eldanex.mongodb.query.panel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes the completions of a query editor: the field names and operators of its
 * {@link MongoQuery}. Ctrl+Space always proposes; while auto-suggest is on, typing '$', '.' or
 * '"' proposes too.
 */
public class HintController implements IContentAssistProcessor {

	private static final char[] AUTO_ACTIVATION = { '$', '.', '"' };

	private final MongoQuery query;
	private boolean autoSuggest;

	public HintController(MongoQuery query, boolean autoSuggest) {
		this.query = query;
		this.autoSuggest = autoSuggest;
	}

	/** Turns the proposals while typing on or off. */
	public void applyFlag(boolean autoSuggest) {
		this.autoSuggest = autoSuggest;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// The prefix is the text to be replaced, so each proposal starts at offset minus its
		// length.
		String prefix = wordBefore(viewer.getDocument(), offset);
		List<ICompletionProposal> proposals = new ArrayList<>();
		for (String candidate : query.getProposals(prefix)) {
			// For example, with "na" typed before offset 10, the candidate "name" replaces
			// positions 8 and 9, and the cursor ends 4 characters past position 8.
			proposals.add(new CompletionProposal(candidate, offset - prefix.length(), prefix.length(), candidate.length()));
		}
		return proposals.toArray(new ICompletionProposal[0]);
	}

	/**
	 * The part of a field name or operator just before the offset.
	 */
	private static String wordBefore(IDocument document, int offset) {
		int start = offset;
		try {
			while (start > 0) {
				char c = document.getChar(start - 1);
				// Dots and dollar signs are kept, so a nested path or an operator counts as one
				// word: typing "$g" gives the prefix "$g", and "a.b" gives "a.b".
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
					break;
				}
				start--;
			}
			return document.get(start, offset - start);
		} catch (BadLocationException e) {
			// An offset outside the document gives an empty prefix, which lets every candidate
			// through.
			return "";
		}
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null means no activation characters, so proposals then open only on an explicit request.
		return autoSuggest ? AUTO_ACTIVATION : null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
