/*
 * Precondition that inverts a wrapped precondition. It is saved with type "Not" and the inner
 * condition's map nested under "precondition". parseNot rebuilds it by passing that nested map to
 * Precondition.parse.
 */
package t3.eldanex.gui.filter;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.DocNode;

public class NotCondition extends Precondition {

    private Precondition precondition;

    public NotCondition(Precondition precondition)
    {
        this.precondition = precondition;
    }

    @Override
    public boolean matches(DocNode field) {
        return !precondition.matches(field);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "Not");
        map.put("precondition", precondition.toMap());
        return map;
    }

    public static NotCondition parseNot(Map map) {
        Precondition precondition = Precondition.parse((Map) map.get("precondition"));
        return new NotCondition(precondition);
    }
}
