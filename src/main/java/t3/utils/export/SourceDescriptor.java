/*
 * Base for import sources that can be displayed and saved as a map, whose TYPE_KEY entry selects
 * the subclass. fromMap dispatches on that id to FileSource or ClipboardSource.
 */
package t3.utils.export;

import java.util.Map;

public abstract class SourceDescriptor implements ImportSource {

    abstract public String toDisplayString();
    protected static final String TYPE_KEY = "typeId";

    abstract public Map toMap();

    /**
     * Returns null for an unknown or missing type id and for any exception during restore,
     * including when the map itself is null.
     */
    static public SourceDescriptor fromMap(Map map) {

        try {
            final String typeId = (String) map.get(TYPE_KEY);
            if(FileSource.getTypeId().equals(typeId)) {
                return FileSource.restore(map);
            } else if(ClipboardSource.getTypeId().equals(typeId)) {
                return ClipboardSource.restore(map);
            } else {
                return null;
            }
        } catch(Exception e) {
            return null;
        }
    }

    abstract public String getType();
}
