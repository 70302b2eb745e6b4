package t3.eldanex.gui.intellishell.script;

import java.util.HashMap;
import java.util.Map;

/**
 * One unit of a saved IntelliShell script tab: the unit's map form, its 1-based index, and whether
 * its tab was open and selected.
 */
class UnitRecord {

    final Map unitMap;
    final int index;
    final boolean wasOpen;
    final boolean wasSelected;

    UnitRecord(Map unitMap, int index, boolean wasOpen, boolean wasSelected) {
        this.unitMap = unitMap;
        this.index = index;
        this.wasOpen = wasOpen;
        this.wasSelected = wasSelected;
    }

    Map toMap() {
        Map map = new HashMap();
        map.put("unit", unitMap);
        map.put("index", index);
        map.put("wasOpen", wasOpen);
        map.put("wasSelected", wasSelected);
        return map;
    }

    static UnitRecord fromMap(Map map) {
        return new UnitRecord((Map) map.get("unit"), (Integer) map.get("index"),
                Boolean.TRUE.equals(map.get("wasOpen")), Boolean.TRUE.equals(map.get("wasSelected")));
    }
}
