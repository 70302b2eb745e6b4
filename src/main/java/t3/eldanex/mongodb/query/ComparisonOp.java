package t3.eldanex.mongodb.query;

/**
 * How a condition compares its field with its value: each is a MongoDB query operator.
 */
public enum ComparisonOp {
  EQUALS("equals", "$eq"),
  NOT_EQUALS("not equals", "$ne"),
  GREATER("greater than", "$gt"),
  GREATER_OR_EQUAL("greater or equal", "$gte"),
  LESS("less than", "$lt"),
  LESS_OR_EQUAL("less or equal", "$lte"),
  IN("in", "$in"),
  NOT_IN("not in", "$nin"),
  EXISTS("exists", "$exists"),
  NOT_EXISTS("does not exist", "$exists"),
  TEXT_INDEX_SEARCH("text index search", "$text");

  private final String label;
  private final String operator;

  ComparisonOp(String label, String operator) {
    this.label = label;
    this.operator = operator;
  }

  /** The operator as the query writes it, such as "$gt". */
  public String getOperator() {
    return operator;
  }

  /** Whether the condition has a value to enter (the exists operators have none). */
  public boolean hasValue() {
    return this != EXISTS && this != NOT_EXISTS;
  }

  /**
   * The comparison that the operator of a query document stands for, or null; "$exists" gives
   * EXISTS or NOT_EXISTS by its operand.
   */
  public static ComparisonOp fromOperator(String operator, Object operand) {
    if ("$exists".equals(operator)) {
      return Boolean.FALSE.equals(operand) ? NOT_EXISTS : EXISTS;
    }
    for (ComparisonOp op : values()) {
      if (op.operator.equals(operator) && op != TEXT_INDEX_SEARCH) {
        return op;
      }
    }
    return null;
  }

  /** The entry in the condition's operator list. */
  @Override
  public String toString() {
    return label;
  }
}
