package t3.eldanex.mongodb.query;

import app.utils.document.DocNode;

/**
 * What a condition of the builder compares: a field, an operator and a value.
 */
public class FieldCondition {

  private final String fieldName;
  private final ComparisonOp operator;
  private final Object value;

  /**
   * A condition on the field (its path; no field gives an empty name) without a value.
   */
  public FieldCondition(DocNode field, ComparisonOp operator) {
    this(field == null ? "" : field.getPath(), operator, null);
  }

  /** The condition with another operator, on the same field and value. */
  public FieldCondition(FieldCondition condition, ComparisonOp operator) {
    this(condition.fieldName, operator, condition.value);
  }

  public FieldCondition(String fieldName, ComparisonOp operator, Object value) {
    this.fieldName = fieldName;
    this.operator = operator;
    this.value = value;
  }

  public String getFieldName() {
    return fieldName;
  }

  public ComparisonOp getOperator() {
    return operator;
  }

  public Object getValue() {
    return value;
  }
}
