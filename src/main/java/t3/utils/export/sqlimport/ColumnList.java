/*
 * Wraps a list of field descriptors as a ColumnSource whose rows are non-editable SourceColumn
 * views.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.mapping.NamedFieldDescriptor;

/**
 * Read-only columns built from existing field descriptors
 */
class ColumnList implements ColumnSource
{
    private final List columns;

    public ColumnList(List columns)
    {
        this.columns = columns;
    }

    @Override
    public List getColumns()
    {
        // Builds new SourceColumn wrappers on every call; every element must be a
        // NamedFieldDescriptor or the cast throws.
        return ( List ) columns.stream()
                .map( field -> new SourceColumn( this, ( NamedFieldDescriptor ) field ) )
                .collect( Collectors.toList() );
    }

    static ColumnList wrap(List list)
    {
        return new ColumnList( list );
    }

}
