/*
 * Moves the profiler results back to the first page when its control is selected, provided the
 * query profiler feature check passes.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;

/**
 * Goes back to the first page of the results.
 */
class FirstPageListener extends SelectionAdapter
{
	final DocumentsPanel panel;

	FirstPageListener( DocumentsPanel panel )
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		if ( !AppInfo.checkFeature( panel.parent.getShell(), Feature.QUERY_PROFILER ) )
			return;

		// Offset 0 keeps the current page size.
		panel.refreshPage( 0, panel.pageSize );
	}
}
