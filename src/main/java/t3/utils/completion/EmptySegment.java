package t3.utils.completion;

/**
 * A segment with no text yet, at the cursor.
 */
public class EmptySegment extends PlainSegment {

  public EmptySegment(int position, NameChain parent) {
    super("", position, parent);
  }
}
