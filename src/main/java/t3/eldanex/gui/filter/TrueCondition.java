/*
 * Precondition that matches every node. It is saved as a map with type "True", and parseTrue
 * ignores the other entries in the map.
 */
package t3.eldanex.gui.filter;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocNode;

public class TrueCondition extends Precondition {

    @Override
    public boolean matches(DocNode field) {
        return true;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "True");
        return map;
    }

    public static TrueCondition parseTrue(Map map) {
        return new TrueCondition();
    }
}
