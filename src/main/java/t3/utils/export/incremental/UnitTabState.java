/*
 * Holds one export unit tab's saved state and converts it to and from a map with four fixed keys.
 * fromMap casts each entry back, so the map must hold all four keys with matching types. A missing
 * unitNumber, isUnitOpen or isTabSelected entry throws when the null is unboxed.
 */
package t3.utils.export.incremental;

import java.util.HashMap;
import java.util.Map;

class UnitTabState {
  Map unitMap;
  int unitNumber;
  boolean isUnitOpen;
  boolean isTabSelected;

  public UnitTabState(Map unitMap, int unitNumber, boolean isUnitOpen, boolean isTabSelected) {
    this.unitMap = unitMap;
    this.unitNumber = unitNumber;
    this.isUnitOpen = isUnitOpen;
    this.isTabSelected = isTabSelected;
  }

  public Map toMap() {
    Map m = new HashMap();
    m.put("unitMap", unitMap);
    m.put("unitNumber", unitNumber);
    m.put("isUnitOpen", isUnitOpen);
    m.put("isTabSelected", isTabSelected);
    return m;
  }

  public static UnitTabState fromMap(Map m) {
    Map um = (Map) m.get("unitMap");
    int unitNumber = (int) m.get("unitNumber");
    boolean isUnitOpen = (boolean) m.get("isUnitOpen");
    boolean isTabSelected = (boolean) m.get("isTabSelected");
    return new UnitTabState(um, unitNumber, isUnitOpen, isTabSelected);
  }
}
