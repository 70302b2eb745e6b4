package t3.eldanex.gui.migration2;

/**
 * The edits of a mapping's schema tree; which of them the selection allows decides which toolbar
 * buttons and menu entries are enabled.
 */
enum SchemaTreeAction {
  ADD_ONE_TO_ONE("Add one-to-one dataset..."),
  ADD_FINAL_FIELD("Add field..."),
  SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY("Set array content to a column..."),
  ADD_ARRAY_FIELD("Add array..."),
  SET_ARRAY_AS_CONTENT_OF_ARRAY("Set array content to an array..."),
  ADD_OBJECT_FIELD("Add object..."),
  SET_OBJECT_AS_CONTENT_OF_ARRAY("Set array content to an object"),
  EDIT("Edit..."),
  RENAME("Rename..."),
  CLEAR_ARRAY("Clear array content"),
  REMOVE_MULTIPLE_FIELDS("Remove selected fields"),
  REMOVE_ONE_FIELD("Remove field"),
  MOVE_FIELD_UP("Move up"),
  MOVE_FIELD_DOWN("Move down");

  private final String label;

  SchemaTreeAction(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
