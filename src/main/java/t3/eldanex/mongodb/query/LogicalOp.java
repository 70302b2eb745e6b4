package t3.eldanex.mongodb.query;

/**
 * How the conditions of a query group combine: each is a MongoDB query operator. The element
 * match operators apply the group's conditions to the elements of one array field.
 */
public enum LogicalOp {
  AND("AND", "$and", "", "and"),
  OR("OR", "$or", "", "or"),
  NOR("NOR", "$nor", "neither", "nor"),
  ELEM_MATCH("ELEMENT MATCH", "$elemMatch", "", "and"),
  NOT_ELEM_MATCH("NO ELEMENT MATCH", "$not $elemMatch", "", "and");

  private final String label;
  private final String internalName;
  private final String firstLabel;
  private final String combinationLabel;

  LogicalOp(String label, String internalName, String firstLabel, String combinationLabel) {
    this.label = label;
    this.internalName = internalName;
    this.firstLabel = firstLabel;
    this.combinationLabel = combinationLabel;
  }

  /**
   * The operator as the query names it, such as "$or"; also the name it is saved under.
   */
  public String getInternalName() {
    return internalName;
  }

  /**
   * The label before the group's first condition.
   */
  public String getFirstLabel() {
    return firstLabel;
  }

  /**
   * The label before each further condition.
   */
  public String getCombinationLabel() {
    return combinationLabel;
  }

  public boolean isElemMatch() {
    return this == ELEM_MATCH || this == NOT_ELEM_MATCH;
  }

  /**
   * The entry in the group's operator list.
   */
  @Override
  public String toString() {
    return label;
  }
}
