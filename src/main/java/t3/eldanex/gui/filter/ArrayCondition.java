/*
 * Precondition that matches only nodes that are array fields. It is saved as a map with type
 * "IsArray", and parseArray ignores the map's contents.
 */
package t3.eldanex.gui.filter;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocNode;

public class ArrayCondition extends Precondition{
    @Override
    public boolean matches(DocNode field) {
        return field instanceof app.utils.document.ArrayField;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "IsArray");
        return map;
    }

    public static ArrayCondition parseArray(Map map) {
        return new ArrayCondition();
    }
}
