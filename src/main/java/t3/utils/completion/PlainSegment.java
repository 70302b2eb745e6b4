package t3.utils.completion;

/**
 * A NameChain segment with no extra data; empty and of build parentless segments, and toString
 * gives just the segment's name.
 */
public class PlainSegment extends NameChain {

  public PlainSegment(String name, int position, NameChain parent) {
    super(name, position, parent);
  }

  public static PlainSegment empty(int position) {
    return new PlainSegment("", position, null);
  }
  
  public static PlainSegment of(String name, int position) {
    return new PlainSegment(name, position, null);
  }
  
  @Override
  public String toString() {
    return this.getName();
  }
}
