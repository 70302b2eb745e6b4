/*
 * Supplies the cell text for one profiler column by looking up that column's field in a RootNode
 * row. Numbers are shown rounded or as they are, and any other value goes through the panel's
 * formatter and is cut to 256 characters. Duration columns get " ms" appended.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.profiler.columns.ProfilerColumn;
import app.utils.TextUtils;
import app.utils.document.DocNode;
import app.utils.document.RootNode;

class ColumnTextProvider extends ColumnLabelProvider
{
	final ProfilerColumn field;
	final DocumentsPanel panel;

	ColumnTextProvider( DocumentsPanel panel, ProfilerColumn key )
	{
		this.panel = panel;
		this.field = key;
	}

	@Override
	public String getText( Object element )
	{
		if ( element instanceof RootNode == false )
			return "";

		// A row that is not a RootNode, or that lacks this column's field, shows an empty cell.
		if ( null == ( ( RootNode )element ).findChild( field.getFieldName() ) )
			return "";

		DocNode node = ( ( RootNode )element ).findChild( field.getFieldName() );
		
		Object val = node.getValue();
		if ( val instanceof Double )
		{
			Double dval = ( Double )val; 
			// A Double is rounded to a long. For example, 12.6 becomes "13 ms" in a duration
			// column and "13" in any other column.
			return ProfilerColumn.durationColumns().contains( field ) ? Math.round( dval ) + " ms"
						: String.valueOf( Math.round( dval ) );
		}
		else if ( val instanceof Integer ) 
		{
			Integer ival = ( Integer )val; 
			return ProfilerColumn.durationColumns().contains( field ) ? ival + " ms" : String.valueOf( ival );
		}

		StringBuilder ret = new StringBuilder( TextUtils.truncate( panel.formatter.format( node )
				, 256 ) );

		if ( ProfilerColumn.durationColumns().contains( field ) )
			ret.append( " ms" );

		return ret.toString();
	}
}
