package t3.eldanex.gui.reschema;

import java.util.Map;

/**
 * Wraps a raw map as given, and getMap returns that same instance.
 */
class FieldMapHolder
{
    private final Map map;

    public FieldMapHolder(Map map)
    {
        this.map = map;
    }

    public Map getMap()
    {
        return map;
    }
}
