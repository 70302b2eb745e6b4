package t3.eldanex.mongodb.ui.query.aggregation;

/**
 * The order of a sort field: 1 or -1 in a sort document.
 */
public enum SortDirection {
  ASCENDING(1),
  DESCENDING(-1);

  private final int value;

  SortDirection(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
