/*
 * Callback receiving a changed field mapping together with its path.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;

public interface MappingChangeListener {
    public void mappingChanged(FieldMapping element, List path);

}
