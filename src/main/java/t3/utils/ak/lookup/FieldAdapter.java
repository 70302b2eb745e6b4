/*
 * Presents a ColumnRef as a NamedFieldDescriptor under a name the caller chooses: the path and
 * field type come from the column, while getName returns the name given to the constructor.
 */
package t3.utils.ak.lookup;

import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.utils.datamodel.ColumnRef;
import app.utils.document.FieldType;

class FieldAdapter implements NamedFieldDescriptor {
    final ColumnRef field;
    final String fieldName;

    FieldAdapter(ColumnRef field, String name) {
        this.field = field;
        this.fieldName = name;
    }

    @Override
    public String getPath() {
        return this.field.getPath();
    }

    @Override
    public FieldType getFieldType() {
        return this.field.getFieldType();
    }

    @Override
    public String getName() {
        return this.fieldName;
    }
}
