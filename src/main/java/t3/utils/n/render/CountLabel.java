package t3.utils.n.render;

import t3.utils.plan.ui.Figure;

/**
 * Number of documents or I/O operations shown beside an arrow.
 */
public class CountLabel extends LabelNode {

  public CountLabel(Figure parent) {
    super(parent);
  }

  public void setCount(long count) {
    setText(Long.toString(count));
  }
}
