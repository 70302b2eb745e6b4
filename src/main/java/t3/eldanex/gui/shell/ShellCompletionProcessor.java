package t3.eldanex.gui.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.utils.completion.CompletionContext;
import t3.utils.completion.NameChain;
import t3.utils.completion.PlainSegment;
import t3.utils.lang.grammar.parser.LangLexer;
import t3.utils.lang.grammar.parser.LangParser;

/**
 * Proposes completions in the IntelliShell editor from the dotted name at the cursor: after
 * {@code db.} the collections of the database, after {@code db.<collection>.} the shell's
 * collection methods.
 */
class ShellCompletionProcessor implements IContentAssistProcessor {

  static final List<String> COLLECTION_METHODS = List.of("aggregate", "bulkWrite", "countDocuments", "createIndex",
      "deleteMany", "deleteOne", "distinct", "drop", "dropIndex", "estimatedDocumentCount", "find", "findOne",
      "findOneAndDelete", "findOneAndReplace", "findOneAndUpdate", "getIndexes", "insertMany", "insertOne",
      "replaceOne", "stats", "updateMany", "updateOne");

  private final Supplier<List<String>> collections;

  /**
   * @param collections reads the names of the collections of the editor's database
   */
  ShellCompletionProcessor(Supplier<List<String>> collections) {
    this.collections = collections;
  }

  /** The names that complete the script at its end, with the part already typed. */
  List<String> complete(String script) {
    CommonTokenStream tokens = new CommonTokenStream(new LangLexer(CharStreams.fromString(script)));
    LangParser parser = new LangParser(tokens);
    parser.removeErrorListeners();
    NameChain chain = CompletionContext.create(parser.root(), tokens, script.length()).getNameChain();
    // the parse leaves out the empty name after a dot that ends the script ("db.orders.")
    if (chain != null && script.endsWith(".") && chain.getPosition() + chain.getName().length() < script.length()) {
      chain = new PlainSegment("", script.length(), chain);
    }
    List<String> proposals = new ArrayList<>();
    List names = chain == null ? List.of() : chain.getChain();
    if (names.size() < 2 || names.size() > 3 || !"db".equals(((NameChain) names.get(0)).getName())
        || !names.stream().allMatch(name -> name.getClass() == PlainSegment.class)) {
      return proposals;
    }
    String typed = ((NameChain) names.get(names.size() - 1)).getName();
    for (String candidate : names.size() == 2 ? collections.get() : COLLECTION_METHODS) {
      if (candidate.startsWith(typed)) {
        proposals.add(candidate);
      }
    }
    return proposals;
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    String script;
    try {
      script = viewer.getDocument().get(0, offset);
    } catch (BadLocationException e) {
      return new ICompletionProposal[0];
    }
    // the part of the name already typed, which the proposal replaces
    int typed = script.length() - script.lastIndexOf('.') - 1;
    List<ICompletionProposal> proposals = new ArrayList<>();
    for (String name : complete(script)) {
      proposals.add(new CompletionProposal(name, offset - typed, typed, name.length()));
    }
    return proposals.toArray(new ICompletionProposal[0]);
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return null;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return new char[] { '.' };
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
