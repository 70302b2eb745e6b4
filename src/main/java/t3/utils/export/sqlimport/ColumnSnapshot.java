/*
 * Builds the editable column set for a source SQL table: each table column becomes a selected
 * ImportColumnModel with a primary-key flag, its SQL value, an alias equal to its name and a field
 * type mapped from the value's SQL type. mergeWithSelection then overlays a saved field list,
 * matching column name against descriptor path, to restore aliases and types and to deselect
 * unmatched columns.
 */
package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import convert.veltavio.SqlNames;
import t3.veltavio.mapping.NamedFieldDescriptor;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.TableSchema;
import app.utils.ExceptionUtils;

class ColumnSnapshot implements ColumnSource
{
    private final List columns;

    private ColumnSnapshot(List columns)
    {
        this.columns = columns;
    }

    @Override
    public List getColumns()
    {
        // Returns a copy, so callers cannot reorder or resize the snapshot's own list, but the
        // column objects are shared and edits to them persist.
        return new ArrayList( columns );
    }

    static ColumnSnapshot mergeWithSelection(TableSchema table, List fields)
    {
        ColumnSnapshot snapshot = fromSqlTable(table);

        Map < String, NamedFieldDescriptor > columnsByName = ExceptionUtils.indexBy( fields,
                ( Function< NamedFieldDescriptor, String > ) NamedFieldDescriptor::getPath );

        for( ImportColumnModel column : ( List< ImportColumnModel > ) snapshot.columns )
        {
            NamedFieldDescriptor desc = columnsByName.get( column.getName() );
            // A column with no saved descriptor is left unselected and keeps its default alias and
            // type.
            if( desc == null )
            {
                column.setSelected( false );
                continue;
            }

            column.setFieldType( desc.getFieldType()  );
            column.setAlias( desc.getName() );
        }

        return snapshot;
    }

    static ColumnSnapshot fromSqlTable( TableSchema table )
    {
        Set < String > primaryKeys = new HashSet<>( table.getPrimaryKey() );

        // Create selected column list
        List columns = ((List<Column>) table.getColumns()).stream()
                .map( tc -> new ImportColumnModel(
                        true,
                        primaryKeys.contains( tc.getName() ),
                        tc.getName(),
                        tc.getValue(),
                        tc.getName(),
                        SqlNames.toFieldType( tc.getValue().getType(), SqlNames.FIELD_TYPES ) ) )
                .collect( Collectors.toList() );

        return new ColumnSnapshot(columns);
    }
}
