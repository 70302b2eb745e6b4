/*
 * Serves content assist for the SQL editor. On each request it reads the name before the cursor
 * and gathers field names, collection names and SQL keywords from the DataSource and its own list.
 * It proposes those that start with that name, ignoring case. Each request asks the DataSource
 * again, which reads the database anew, so the names follow the session's current database and
 * collection.
 */
package t3.eldanex.mongodb.sql.completion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Proposals for the SQL editor: the SQL words, and the collection and field names of the session's
 * database (see {@link DataSource}) that start with the word being typed. With automatic proposals
 * on, typing a letter or "." opens them; otherwise Ctrl+Space does.
 */
public class CompletionSource implements IContentAssistProcessor {

    /**
     * Multi-word entries such as "GROUP BY" are proposed as one unit.
     */
    private static final List<String> KEYWORDS = List.of("SELECT", "DISTINCT", "FROM", "WHERE", "AND", "OR", "NOT",
            "IN", "LIKE", "IS", "NULL", "BETWEEN", "GROUP BY", "ORDER BY", "ASC", "DESC", "LIMIT", "OFFSET", "AS",
            "COUNT", "SUM", "AVG", "MIN", "MAX", "TRUE", "FALSE");

    /**
     * Letters, '_' and '.' open proposals while automatic proposals are on; '$' is not among them,
     * though the word scan includes it.
     */
    private static final char[] AUTO_ACTIVATION = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_.".toCharArray();

    private final DataSource dataSource;

    private boolean autoProposals;

    public CompletionSource(DataSource dataSource, boolean autoProposals) {
        this.dataSource = dataSource;
        this.autoProposals = autoProposals;
    }

    public void setAutoProposals(boolean autoProposals) {
        this.autoProposals = autoProposals;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String prefix = wordBefore(viewer.getDocument(), offset);
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        // A linked set drops names found in more than one source and keeps their order: fields
        // first, then collections, then keywords.
        Set<String> candidates = new LinkedHashSet<>();
        candidates.addAll(dataSource.getFieldNames());
        candidates.addAll(dataSource.getCollectionNames());
        candidates.addAll(KEYWORDS);
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String candidate : candidates) {
            // The prefix match ignores case but the equality check does not. So "sel" proposes
            // "SELECT", and a typed "select" still proposes "SELECT", while "SELECT" itself
            // proposes nothing more.
            if (candidate.toLowerCase(Locale.ROOT).startsWith(lowerPrefix) && !candidate.equals(prefix)) {
                // The proposal replaces the typed prefix; for example "FR" before offset 20 is
                // replaced from position 18 by "FROM".
                proposals.add(new CompletionProposal(candidate, offset - prefix.length(), prefix.length(), candidate.length()));
            }
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    /** The name being typed: the letters, digits, "_", "$" and "." right before the offset. */
    private static String wordBefore(IDocument document, int offset) {
        int start = offset;
        try {
            while (start > 0) {
                char c = document.getChar(start - 1);
                // Dots are part of the word, so "orders.cu" is matched as a whole against the
                // candidates.
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
                    break;
                }
                start--;
            }
            return document.get(start, offset - start);
        } catch (BadLocationException e) {
            // An offset outside the document gives an empty prefix, which matches every candidate.
            return "";
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Null turns off activation by typing.
        return autoProposals ? AUTO_ACTIVATION : null;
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
