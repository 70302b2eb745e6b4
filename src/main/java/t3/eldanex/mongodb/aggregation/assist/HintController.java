/*
 * Offers content-assist completions while an aggregation stage specification is edited. On each
 * request it merges the fixed operator list with every input field name from the
 * AggregationRunner, in both bare and "$"-prefixed forms. It then keeps the candidates that extend
 * the word before the cursor. Proposals come only while the controller is enabled, and typing '$'
 * opens the assist by itself.
 */
package t3.eldanex.mongodb.aggregation.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Completions for the specification of an aggregation stage: the operators of stage
 * specifications and the field names of the stage's input, as "name" and "$name".
 */
public class HintController implements IContentAssistProcessor {

    /**
     * Offered whatever the input holds. They are merged into a TreeSet, so a field that duplicates
     * an operator collapses into one entry and proposals come out in sorted order.
     */
    private static final List<String> OPERATORS = List.of(
            "$and", "$or", "$not", "$nor", "$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin",
            "$exists", "$type", "$regex", "$expr", "$elemMatch", "$size", "$all",
            "$sum", "$avg", "$min", "$max", "$first", "$last", "$push", "$addToSet", "$count",
            "$concat", "$substr", "$toLower", "$toUpper", "$cond", "$ifNull", "$arrayElemAt",
            "$dateToString", "$year", "$month", "$dayOfMonth", "$add", "$subtract", "$multiply", "$divide");

    private final AggregationRunner runner;
    private boolean enabled;

    public HintController(AggregationRunner runner, boolean enabled) {
        this.runner = runner;
        this.enabled = enabled;
    }

    /**
     * Turns the completions on or off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        if (!enabled) {
            return new ICompletionProposal[0];
        }
        String prefix = wordBefore(viewer.getDocument(), offset);
        Set<String> candidates = new TreeSet<>(OPERATORS);
        // This runs the earlier stages on a sample and may block for up to the runner's timeout on
        // every request. When that fails the set is empty and only operators remain.
        for (String field : runner.getFieldNames()) {
            candidates.add(field);
            candidates.add("$" + field);
        }
        List<ICompletionProposal> proposals = new ArrayList<>();
        for (String candidate : candidates) {
            // Exact matches are dropped, so a fully typed word offers nothing for itself; for
            // example, the prefix "$gt" proposes "$gte" but not "$gt".
            if (candidate.startsWith(prefix) && !candidate.equals(prefix)) {
                // The typed prefix is replaced and the cursor lands after the candidate; for
                // example, offset 10 with prefix "$su" replaces 3 characters from offset 7.
                proposals.add(new CompletionProposal(candidate, offset - prefix.length(), prefix.length(), candidate.length()));
            }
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
                // Dots count as word characters, so a dotted path such as "a.b" stays one prefix.
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
                    break;
                }
                start--;
            }
            // At a separator or at the start of the document this yields "", and every candidate
            // is proposed.
            return document.get(start, offset - start);
        } catch (BadLocationException e) {
            return "";
        }
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return new char[] {'$'};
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
