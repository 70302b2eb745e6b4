/*
 * Holds a unit's map, number, open flag and selected flag, and converts them to and from a plain
 * map under fixed string keys.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

// Data-oriented
class UnitState
{ public UnitState(Map unitMap, int unitNumber, boolean unitOpen, boolean tabSelected)
  { this.unitMap = unitMap;
    this.unitNumber = unitNumber;
    this.unitOpen = unitOpen;
    this.tabSelected = tabSelected;
  }
  Map unitMap;
  int unitNumber;
  boolean unitOpen;
  boolean tabSelected;

  public Map toMap()
  { Map map = new HashMap<>();
    map.put("unitMap", unitMap);
    map.put("unitNumber", unitNumber);
    map.put("isUnitOpen", unitOpen);
    map.put("isTabSelected", tabSelected);
    return map;
  }
  public static UnitState fromMap(Map map)
  { Map unitMap = (Map) map.get("unitMap");
    // fromMap unboxes these values, so a missing unitNumber, isUnitOpen or isTabSelected key
    // throws NullPointerException; the input map must use the same keys that toMap writes.
    int unitNumber = (Integer) map.get("unitNumber");
    boolean unitOpen = (Boolean) map.get("isUnitOpen");
    boolean tabSelected = (Boolean) map.get("isTabSelected");
    return new UnitState(unitMap, unitNumber, unitOpen, tabSelected);
  }
}
