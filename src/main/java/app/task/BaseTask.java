/*
 * Rebuilds a task from its map form by type name, and copies a task by round-tripping it through
 * toMap and create.
 */
package app.task;

import java.util.Map;

import t3.utils.export.importunit.DcsUnit;

public abstract class BaseTask {

  public abstract Map toMap();

  public abstract String getDetails();

  public static BaseTask create(String typeName, Map map) {
    // A null type name falls back to the map's type entry; DCSUnit is the only name accepted,
    // anything else throws.
    if (typeName == null) {
      typeName = (String) map.get("type");
      if (typeName == null) {
        throw new IllegalStateException();
      }
    }
    if (typeName.equals("DCSUnit")) {
      return DcsUnit.fromMap(map);
    }
    throw new IllegalStateException(typeName);
  }

  public BaseTask copy() {
    return create(null, toMap());
  }
}
