/*
 * Holds one sort field as three mutable values, with defaults of an empty name, ascending and
 * included. It converts to and from a map of plain values for saving.
 */
package t3.eldanex.mongodb.ui.query.aggregation;

import java.util.HashMap;
import java.util.Map;

/**
 * One field of a sort: its name, its direction, and whether it is part of the sort.
 */
public class SortField {

  private String field = "";
  private SortDirection direction = SortDirection.ASCENDING;
  private boolean active = true;

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public SortDirection getDirection() {
    return direction;
  }

  public void setDirection(SortDirection direction) {
    this.direction = direction;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("field", field);
    // The direction is saved by its enum name, such as "DESCENDING", which fromMap reads back with
    // valueOf.
    map.put("direction", direction.name());
    map.put("active", active);
    return map;
  }

  static SortField fromMap(Map map) {
    SortField entry = new SortField();
    entry.setField((String) map.get("field"));
    // valueOf throws when the saved direction is missing or is not the name of a SortDirection
    // constant.
    entry.setDirection(SortDirection.valueOf((String) map.get("direction")));
    // Only an explicit Boolean false excludes the field; a missing or non-Boolean value loads as
    // included.
    entry.setActive(!Boolean.FALSE.equals(map.get("active")));
    return entry;
  }
}
