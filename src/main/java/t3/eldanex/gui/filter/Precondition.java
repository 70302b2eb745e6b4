/*
 * Base for field-matching conditions that can be saved to maps and restored. parse chooses the
 * subclass from the map's "type" string, either "Not", "IsArray" or "True"; a missing type makes
 * the string switch throw NullPointerException.
 */
package t3.eldanex.gui.filter;

import java.util.Map;

import app.utils.document.DocNode;

public abstract class Precondition {

    public abstract boolean matches(DocNode field);

    public abstract Map toMap();

    // Unknown types yield null
    public static Precondition parse(Map map) {

        String type = (String) map.get("type");
        switch (type) {
            case "Not":
                return NotCondition.parseNot(map);
            case "IsArray":
                return ArrayCondition.parseArray(map);
            case "True":
                return TrueCondition.parseTrue(map);
        }

        return null;
    }
}
