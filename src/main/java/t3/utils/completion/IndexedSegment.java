package t3.utils.completion;

import t3.utils.lang.grammar.parser.LangParser.ArgumentListContext;

/**
 * A segment followed by an index access on it, such as db before ["c"].
 */
public class IndexedSegment extends PlainSegment {
  private final ArgumentListContext index;

  public IndexedSegment(String name, int position, NameChain parent, ArgumentListContext index) {
    super(name, position, parent);
    this.index = index;
  }

  public ArgumentListContext getIndex() {
    return index;
  }
}
