/*
 * Renders the alias column and flags aliases that the owning tab's cache lists as problems: those
 * rows are drawn in red and their tooltip shows the problem text. JsonPreviewCallback fills the
 * cache from invalid-field-name failures and clears it when a preview completes or aborts.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtils;

class HighlightLabelProvider extends ColumnLabelProvider
{
    private final Color highlightColor = ColorUtils.getColor( 250, 10, 10 );
    final SqlImportTab2 owner;

    HighlightLabelProvider( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    @Override
    public Color getForeground( Object element )
    {
        if( owner.cache.containsKey( ( ( ImportColumn ) element ).getAlias() ) )
        {
            return highlightColor;
        }
        return super.getForeground( element );
    }

    @Override
    public String getToolTipText( Object element )
    {
        String problem = ( String ) owner.cache.get( ( ( ImportColumn ) element ).getAlias() );
        if( problem != null )
        {
            return problem;
        }
        return super.getToolTipText( element );
    }

    @Override
    public String getText( Object element )
    {
        return ( ( ImportColumn ) element ).getAlias();
    }

}
