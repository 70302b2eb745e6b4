/*
 * Describes a field by its name and its FieldType.
 */
package t3.veltavio.mapping;

import app.utils.document.FieldType;

public interface FieldDescriptor {
    FieldType getFieldType();

    String getName();
}
