/*
 * Contract for nodes of the mapping tree: parent links, binding state, the owning field mapping,
 * copying, gathering elements into a list, optional property application.
 */
package app.utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

public interface MappingElement {
    public MappingElement getParentElement();
    public void setParentElement(MappingElement value);

    public boolean isBound();
    public FieldMapping getMappingNode();

    public MappingElement copyElement();

    public void collectElements(List target);

    /**
     * Default implementation does nothing.
     */
    default void applyProperties(Map properties) {

    }
}
