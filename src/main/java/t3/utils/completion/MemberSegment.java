package t3.utils.completion;

import t3.utils.lang.grammar.parser.LangParser.MemberNameContext;

/**
 * A segment followed by a method call on it, such as db before .getCollection("c").
 */
public class MemberSegment extends PlainSegment {
  private final MemberNameContext member;

  public MemberSegment(String name, int position, NameChain parent, MemberNameContext member) {
    super(name, position, parent);
    this.member = member;
  }

  public MemberNameContext getMember() {
    return member;
  }
}
