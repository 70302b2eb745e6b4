package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.RootNode;
import t3.utils.widgets.SwtUtils;

/**
 * A listener for tracking selection events in the Query Profiler Table.
 */
class SelectionGuardListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	SelectionGuardListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		TableItem[] rows = panel.table.getSelection();

		// Guard against an empty selection
		if ( rows.length <= 0 )
		{
			e.doit = false;
			return;
		}

		// Row data may be null, in which case the view JSON button is disabled.
		RootNode doc = ( RootNode )rows[ 0 ].getData();

		if ( !SwtUtils.isDisposed( panel.viewJsonItem ) )
		{
			panel.viewJsonItem.setEnabled( null != doc );
		}

		// for certain subtypes, the doc can be selected like normal
		if ( panel.canSelect( doc ) )
		{
			e.doit = true;
		}
		else
		{
			e.doit = false;
		}
		return;
	}
}
