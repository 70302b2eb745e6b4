/*
 * Presents an ImportColumn as a NamedFieldDescriptor: the column's source name becomes the path
 * and its alias becomes the name, and each getter reads the wrapped column when called.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.mapping.NamedFieldDescriptor;
import app.utils.document.FieldType;

class ColumnAdapter implements NamedFieldDescriptor
{
    final ImportColumn adapted;
    final SqlImportTab2 owner;

    ColumnAdapter( SqlImportTab2 owner, ImportColumn adapted )
    {
        this.owner = owner;
        this.adapted = adapted;
    }

    @Override
    public String getPath()
    {
        return adapted.getName();
    }

    @Override
    public FieldType getFieldType()
    {
        return adapted.getFieldType();
    }

    @Override
    public String getName()
    {
        return adapted.getAlias();
    }
}
