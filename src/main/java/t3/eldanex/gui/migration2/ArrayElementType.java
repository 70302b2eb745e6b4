package t3.eldanex.gui.migration2;

/**
 * What each element of a new array holds, one per row of the joined table.
 */
enum ArrayElementType {
  VALUE("A value (one column)"),
  ARRAY("An array"),
  OBJECT("An empty object"),
  OBJECT_WITH_AUTO_FIELDS("An object with a field for each column");

  private final String description;

  ArrayElementType(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
