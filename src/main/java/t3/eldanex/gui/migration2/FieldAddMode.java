package t3.eldanex.gui.migration2;

/**
 * How the columns of a child table are added to the document: inside a nested object, as fields
 * of the document itself, or not at all.
 */
enum FieldAddMode {
  NESTED_OBJECT("Yes, in a nested object"),
  TOP_LEVEL("Yes, as fields of the document"),
  NONE("No");

  private final String description;

  FieldAddMode(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
